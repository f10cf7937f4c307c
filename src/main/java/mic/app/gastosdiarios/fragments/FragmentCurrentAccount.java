package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * What the agenda, projection and report screens share: their set-up, the toolbar's account
 * popup, the scheduled rows from today on, and for the reports over a ReportPeriod the period
 * picker with its previous and next buttons. Each subclass makes its view and shows its data in
 * update, which runs on resume and, unless onAccountChanged says otherwise, after another account
 * is chosen.
 */
abstract class FragmentCurrentAccount extends Fragment {

    /**
     * The stored report type: 1 keeps expenses only, as the summary card does; 0 keeps both signs.
     */
    static final int TYPE_EXPENSES = 1;

    Context context;
    Activity activity;
    Function func;
    CustomDialog dialog;
    Database database;
    SharedPreferences preferences;
    TextView textCurrentAccount;

    ReportPeriod reportPeriod;
    int type;
    private String periodKey;
    private ArrayList<String> listPeriods;
    private TextView spinnerPeriod;
    private TextView textPeriod;

    abstract void update();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    /**
     * The first step of onCreateView: the helpers of the container's context, and the theme of the
     * view with its main layout coloured.
     */
    Theme setUp(ViewGroup container, View view) {
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        Theme appTheme = new Theme(context, view);
        appTheme.setLayoutMain(R.id.layoutMain);
        return appTheme;
    }

    /**
     * Shows the current account and opens the popup from ActivityMain's account button. The button
     * belongs to ActivityMain and is shared, so this screen sets its own handler each time its view
     * is made.
     */
    void setAccountButton(Theme appTheme) {
        textCurrentAccount = appTheme.setTextView(R.id.textAccountName);
        textCurrentAccount.setText(func.getCurrentAccount());

        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });
    }

    void onAccountChanged() {
        update();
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

                onAccountChanged();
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

    /**
     * The scheduled rows of the account dated today or later, in date order; the "all" label takes
     * every account. fecha_idx starts with yyyyMMdd, so today at midnight is the lower bound.
     */
    Cursor getScheduleFromToday(String account) {
        String today = func.getDateIdx(func.getDate(), "00:00:00");

        if (account.equals(func.getstr(R.string.all))) {
            return database.getSQLiteDatabase().rawQuery(
                    "SELECT * FROM registros WHERE fecha_idx >= ? ORDER BY fecha_idx",
                    new String[]{today});
        }

        return database.getSQLiteDatabase().rawQuery(
                "SELECT * FROM registros WHERE cuenta = ? AND fecha_idx >= ? ORDER BY fecha_idx",
                new String[]{account, today});
    }

    /**
     * WHERE on the current account; its values are added to args in order. Transfers are left out
     * for the all-accounts view, where both sides of each one would count, as on the cards.
     */
    String getWhereAccount(List<String> args) {
        String where = "WHERE " + func.getSqlAccount();

        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            where += " AND categoria <> ?";
            args.add(func.getstr(R.string.dialog_transfer));
        }
        return where;
    }

    /*
     * Reports over a ReportPeriod
     */

    /**
     * Reads the type and the period stored under the keys that start with periodKey, and binds the
     * period picker and the previous and next buttons. From the drawer nothing is stored before
     * the screen opens, so the first time it shows both signs over the month of today.
     */
    void setPeriodViews(Theme appTheme, String periodKey) {
        this.periodKey = periodKey;
        String today = func.getDate();
        type = preferences.getInt(periodKey + "type", 0);
        reportPeriod = new ReportPeriod(func,
                preferences.getInt(periodKey + "period", ReportPeriod.BY_MONTH),
                preferences.getString(periodKey + "date", today),
                preferences.getString(periodKey + "month_number", func.getMonth(today)),
                preferences.getString(periodKey + "year", func.getYear(today)));

        listPeriods = func.getListFromResource(R.array.reports_03);

        spinnerPeriod = appTheme.setSpinner(R.id.spinnerPeriod);
        textPeriod = appTheme.setTextView(R.id.textPeriod);

        Button buttonPrevious = appTheme.setButton(R.id.buttonPrevious);
        Button buttonNext = appTheme.setButton(R.id.buttonNext);

        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListPeriods();
            }
        });

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reportPeriod.previous();
                saveChanges();
                update();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reportPeriod.next();
                saveChanges();
                update();
            }
        });
    }

    /**
     * Shows the account, the period's name and its label above the report.
     */
    void showPeriod() {
        textCurrentAccount.setText(func.getCurrentAccount());
        spinnerPeriod.setText(listPeriods.get(reportPeriod.getPeriod()));
        textPeriod.setText(reportPeriod.getLabel());
    }

    /**
     * The period's condition and, for TYPE_EXPENSES, the sign's. Joined after other conditions,
     * so it starts with AND; its values are added to args in order.
     */
    String getPeriodCondition(List<String> args) {
        String condition = reportPeriod.getCondition();
        args.addAll(reportPeriod.getArgs());

        if (type == TYPE_EXPENSES) {
            condition += " AND signo = ?";
            args.add("-");
        }
        return condition;
    }

    /* select day, period, week, biweek, month or year */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            ListView listChoice = func.createListToChoose(dlg, listPeriods.get(reportPeriod.getPeriod()), listPeriods);

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    dlg.dismiss();
                    // A period of free dates is not made yet, as in FragmentBudgets.
                    if (position == ReportPeriod.BY_PERIOD) {
                        dialog.dialogDeveloping();
                    } else {
                        reportPeriod.setPeriod(position);
                        saveChanges();
                        update();
                    }
                }
            });

            dlg.show();
        }
    }

    /* save values */
    private void saveChanges() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(periodKey + "type", type);
        edit.putInt(periodKey + "period", reportPeriod.getPeriod());
        edit.putString(periodKey + "date", reportPeriod.getDate());
        edit.putString(periodKey + "month_number", reportPeriod.getMonth());
        edit.putString(periodKey + "year", reportPeriod.getYear());
        edit.apply();
    }
}
