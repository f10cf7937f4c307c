package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddExpense;
import mic.app.gastosdiarios.activities.ActivityAddIncome;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityTransfer;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Agenda of the current account: the occurrences that FrequentRecords has scheduled in registros,
 * from today on and in date order. The floating button adds records as it does on home.
 */
public class FragmentAgenda extends Fragment {

    private Context context;
    private Activity activity;
    private Database database;
    private Function func;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private AdapterList adapter;
    private ListView listAgenda;
    private TextView textCurrentAccount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Occurrences moved or deleted on the frequent records screen, or written at start, show
        // on return.
        adapter.changeCursor(getCursor());

        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);

        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        Theme appTheme = new Theme(context, view);
        appTheme.setLayoutMain(R.id.layoutMain);

        textCurrentAccount = appTheme.setTextView(R.id.textAccountName);
        textCurrentAccount.setText(func.getCurrentAccount());

        // registros has no time column, so the rows use the small layout, as the schedule dialog
        // of the frequent records does.
        adapter = new AdapterList(context, getCursor(), 0);
        listAgenda = appTheme.setListView(R.id.listAgenda, 5);
        listAgenda.setAdapter(adapter);

        // ActivityMain's shared buttons get this view's listeners, as on the other screens.
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });

        ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityAddIncome.class);
            }
        });

        ActivityMain.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityAddExpense.class);
            }
        });

        ActivityMain.buttonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityTransfer.class);
            }
        });

        return view;
    }

    /**
     * The scheduled rows of the current account dated today or later; the "all" label takes
     * every account. fecha_idx starts with yyyyMMdd, so today at midnight is the lower bound.
     */
    private Cursor getCursor() {
        String today = func.getDateIdx(func.getDate(), "00:00:00");
        String account = func.getCurrentAccount();

        if (account.equals(func.getstr(R.string.all))) {
            return database.getSQLiteDatabase().rawQuery(
                    "SELECT * FROM registros WHERE fecha_idx >= ? ORDER BY fecha_idx",
                    new String[]{today});
        }

        return database.getSQLiteDatabase().rawQuery(
                "SELECT * FROM registros WHERE cuenta = ? AND fecha_idx >= ? ORDER BY fecha_idx",
                new String[]{account, today});
    }

    private void changeActivity(Class<?> cls) {
        if (isAdded()) {
            startActivity(new Intent(activity, cls));
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    private void showPopupAccounts(View anchorView) {
        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);
        final PopupWindow popup = dialog.buildPopupWindow(anchorView);

        ListView lv = new ListView(context);
        lv.setAdapter(new AdapterImageText(context, list, false));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowImageText row = list.get(position);
                setAccount(row.getText(), row.getResource());
                popup.dismiss();

                // AdapterList loads the category icons of the account it is made for, so another
                // account needs a new adapter.
                adapter.changeCursor(null);
                adapter = new AdapterList(context, getCursor(), 0);
                listAgenda.setAdapter(adapter);
            }
        });

        popup.setContentView(lv);

        View popupView = popup.getContentView();
        popup.showAsDropDown(anchorView, anchorView.getWidth() - popupView.getMeasuredWidth(), 0);
    }

    private void setAccount(String name, int image) {
        textCurrentAccount.setText(name);
        preferences.edit().putString("current_account", name).apply();
        preferences.edit().putInt("current_account_image", image).apply();
    }
}
