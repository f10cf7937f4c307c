package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterTrends;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.rows.RowTrends;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Month by month over a chosen year: what the current account moved in each category, and the
 * month's balance as a result row.
 */
public class FragmentTrends extends Fragment {

    /**
     * The sign of the result row: neither "+" nor "-", so AdapterTrends gives it its own icon.
     */
    private static final String SIGN_RESULT = "=";

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;

    private TextView textCurrentAccount;
    private TextView spinnerYear;
    private ExpandableListView listView;

    private String year;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTrends();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept, so the chosen year outlives a rotation.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_trends, container, false);

        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);

        Theme appTheme = new Theme(context, view);

        preferences = func.getSharedPreferences();

        if (year == null) {
            year = func.getYear(func.getDate());
        }

        // The account button belongs to ActivityMain and is shared, so this screen sets its own
        // handler each time its view is made.
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });

        appTheme.setLayoutMain(R.id.layoutMain);

        textCurrentAccount = appTheme.setTextView(R.id.textAccountName);
        textCurrentAccount.setText(func.getCurrentAccount());

        spinnerYear = appTheme.setSpinner(R.id.spinnerYear);
        spinnerYear.setText(year);

        listView = (ExpandableListView) appTheme.setListView(R.id.listView, 5);

        spinnerYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListYears();
            }
        });

        return view;
    }

    /* show popup menu selection of accounts */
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

                updateTrends();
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

    /* select years from database */
    private void getListYears() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            final List<String> list = database.getYears("DESC");

            ListView listChoice = func.createListToChoose(dlg, year, list);

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    year = list.get(position);
                    spinnerYear.setText(year);
                    updateTrends();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Every month gets a header, and every header its list, which AdapterTrends needs: a month
     * without movements shows only its result row, at zero. In the all-accounts view each account's
     * category is a row of its own and transfers are left out, as on the cards.
     */
    private void updateTrends() {
        String account = func.getCurrentAccount();
        String all = func.getstr(R.string.all);
        boolean allAccounts = account.equals(all);

        textCurrentAccount.setText(account);

        ArrayList<RowImageText> list1 = database.getCategoriesImageText(account, "", "+");
        ArrayList<RowImageText> list2 = database.getCategoriesImageText(account, "", "-");

        List<String> months = func.getListFromResource(R.array.months);
        List<String> listHeader = new ArrayList<>();
        HashMap<String, List<RowTrends>> listData = new HashMap<>();
        double[] balances = new double[12];

        for (String month : months) {
            String header = month + " " + year;
            listHeader.add(header);
            listData.put(header, new ArrayList<RowTrends>());
        }

        List<String> args = new ArrayList<>();
        String where = "WHERE " + func.getSqlAccount();

        if (allAccounts) {
            where += " AND categoria <> ?";
            args.add(func.getstr(R.string.dialog_transfer));
        }

        where += " AND year = ?";
        args.add(year);

        String sql = "SELECT mes, categoria, cuenta, signo, SUM(cantidad) FROM movimientos " + where
                + " GROUP BY mes, signo, categoria, cuenta ORDER BY signo, categoria, cuenta";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));

        if (cursor.moveToFirst()) {
            do {
                int month = func.strToInt(cursor.getString(0)) - 1;
                String category = cursor.getString(1);
                String sign = cursor.getString(3);
                double amount = cursor.getDouble(4);
                int image = func.getCategoryResource(category, sign, list1, list2);

                RowTrends row;
                if (allAccounts) {
                    row = new RowTrends(category, cursor.getString(2), image, amount, sign);
                } else {
                    row = new RowTrends(category, image, amount, sign);
                }
                listData.get(listHeader.get(month)).add(row);

                if (sign.equals("+")) {
                    balances[month] += amount;
                } else {
                    balances[month] -= amount;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        String balance = func.getstr(R.string.card_balance);
        for (int i = 0; i < listHeader.size(); i++) {
            listData.get(listHeader.get(i)).add(
                    new RowTrends(balance, all, R.drawable.cat_symbol_10, balances[i], SIGN_RESULT));
        }

        // A new adapter each time, since the all-accounts flag only reaches rows bound after it is
        // set.
        AdapterTrends adapter = new AdapterTrends(context, listHeader, listData);
        adapter.setAllAccounts(allAccounts);
        listView.setAdapter(adapter);

        for (int i = 0; i < listHeader.size(); i++) {
            listView.expandGroup(i);
        }
    }
}
