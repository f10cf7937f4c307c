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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.rows.RowFlow;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Income, expense and balance of the current account over a day, week, biweek, month or year, and
 * each day of it as a flow chart. The period and its date are kept under the report_date_* keys,
 * which AdapterCardviews.changeFragment also stores before opening this screen.
 */
public class FragmentReportByDate extends Fragment {

    /**
     * report_date_type 1 keeps expenses only, as report_category_type does; 0 shows both signs.
     */
    private static final int TYPE_EXPENSES = 1;

    /**
     * FlowView draws at most seven days.
     */
    private static final int DAYS_BY_CHART = 7;

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;

    private TextView textCurrentAccount;
    private TextView spinnerPeriod;
    private TextView textPeriod;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private LinearLayout layoutList;

    private ArrayList<String> listPeriods;
    private ReportPeriod reportPeriod;
    private int type;
    private int textColor;
    private int backgroundColor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateReport();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_date, container, false);

        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);

        Theme appTheme = new Theme(context, view);

        // From the drawer nothing is stored before this screen opens, so the first time it shows
        // the month of today.
        preferences = func.getSharedPreferences();
        String today = func.getDate();
        type = preferences.getInt("report_date_type", 0);
        reportPeriod = new ReportPeriod(func,
                preferences.getInt("report_date_period", ReportPeriod.BY_MONTH),
                preferences.getString("report_date_date", today),
                preferences.getString("report_date_month_number", func.getMonth(today)),
                preferences.getString("report_date_year", func.getYear(today)));

        listPeriods = func.getListFromResource(R.array.reports_03);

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

        spinnerPeriod = appTheme.setSpinner(R.id.spinnerPeriod);
        textPeriod = appTheme.setTextView(R.id.textPeriod);

        appTheme.setTextView(R.id.text1);
        appTheme.setTextView(R.id.text2);
        appTheme.setTextView(R.id.text3);
        textIncome = appTheme.setTotalText(R.id.textIncome);
        textExpense = appTheme.setTotalText(R.id.textExpense);
        textBalance = appTheme.setTotalText(R.id.textBalance);

        Button buttonPrevious = appTheme.setButton(R.id.buttonPrevious);
        Button buttonNext = appTheme.setButton(R.id.buttonNext);

        layoutList = (LinearLayout) view.findViewById(R.id.layoutList);
        textColor = appTheme.getCardviewTextColor();
        backgroundColor = appTheme.getCardviewBackgroundColor();

        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListPeriods();
            }
        });

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reportPeriod.previous();
                saveChanges();
                updateReport();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reportPeriod.next();
                saveChanges();
                updateReport();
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

                updateReport();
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

    /* select day, period, week, biweek, month or year */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            ListView listView = func.createListToChoose(dlg, listPeriods.get(reportPeriod.getPeriod()), listPeriods);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    dlg.dismiss();
                    // A period of free dates is not made yet, as in FragmentBudgets.
                    if (position == ReportPeriod.BY_PERIOD) {
                        dialog.dialogDeveloping();
                    } else {
                        reportPeriod.setPeriod(position);
                        saveChanges();
                        updateReport();
                    }
                }
            });

            dlg.show();
        }
    }

    /**
     * The WHERE clause of the report; its values are added to args in order. Transfers are left
     * out for the all-accounts view, where both sides of each one would count, as on the cards.
     */
    private String getWhere(List<String> args) {
        String where = "WHERE " + func.getSqlAccount();

        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            where += " AND categoria <> ?";
            args.add(func.getstr(R.string.dialog_transfer));
        }

        where += reportPeriod.getCondition();
        args.addAll(reportPeriod.getArgs());

        if (type == TYPE_EXPENSES) {
            where += " AND signo = ?";
            args.add("-");
        }
        return where;
    }

    private void updateReport() {
        textCurrentAccount.setText(func.getCurrentAccount());
        spinnerPeriod.setText(listPeriods.get(reportPeriod.getPeriod()));
        textPeriod.setText(reportPeriod.getLabel());

        // Income and expense of each day of the period, keyed by its date.
        HashMap<String, double[]> values = new HashMap<>();
        double income = 0;
        double expense = 0;

        List<String> args = new ArrayList<>();
        String sql = "SELECT fecha, signo, SUM(cantidad) FROM movimientos " + getWhere(args)
                + " GROUP BY fecha, signo";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));

        if (cursor.moveToFirst()) {
            do {
                String date = cursor.getString(0);
                double amount = cursor.getDouble(2);

                double[] day = values.get(date);
                if (day == null) {
                    day = new double[2];
                    values.put(date, day);
                }

                if (cursor.getString(1).equals("+")) {
                    day[0] += amount;
                    income += amount;
                } else {
                    day[1] += amount;
                    expense += amount;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        double balance = income - expense;

        textIncome.setText(func.formatDouble(income));
        textExpense.setText(func.formatDouble(expense));
        textBalance.setText(func.formatDouble(balance));

        if (balance < 0) {
            textBalance.setTextColor(getResources().getColor(R.color.red_900));
        } else {
            textBalance.setTextColor(getResources().getColor(R.color.green_900));
        }

        updateCharts(values);
    }

    /**
     * One FlowView for each seven days of the period. FlowView draws its first row on the right, so
     * each chart gets its days newest first and reads in date order from left to right.
     */
    private void updateCharts(HashMap<String, double[]> values) {
        layoutList.removeAllViews();

        ArrayList<String> days = reportPeriod.getDays();
        int height = getResources().getDimensionPixelSize(R.dimen.flow_view_height);

        for (int start = 0; start < days.size(); start += DAYS_BY_CHART) {
            int end = Math.min(start + DAYS_BY_CHART, days.size());
            ArrayList<RowFlow> listFlow = new ArrayList<>();

            for (int i = end - 1; i >= start; i--) {
                String date = days.get(i);
                double[] day = values.get(date);
                if (day == null) {
                    day = new double[2];
                }
                String label = func.strToInt(func.getDay(date)) + "-" + func.getShortMonthName(date);
                listFlow.add(new RowFlow(label, day[0], day[1]));
            }

            FlowView flowView = new FlowView(context, textColor, backgroundColor, listFlow);
            layoutList.addView(flowView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    /* save values */
    private void saveChanges() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("report_date_type", type);
        edit.putInt("report_date_period", reportPeriod.getPeriod());
        edit.putString("report_date_date", reportPeriod.getDate());
        edit.putString("report_date_month_number", reportPeriod.getMonth());
        edit.putString("report_date_year", reportPeriod.getYear());
        edit.apply();
    }
}
