package mic.app.gastosdiarios.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.rows.RowFlow;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Income, expense and balance of the current account over a day, week, biweek, month or year, and
 * each day of it as a flow chart. The period and its date are kept under the report_date_* keys,
 * which AdapterCardviews.changeFragment also stores before opening this screen.
 */
public class FragmentReportByDate extends FragmentCurrentAccount {

    /**
     * FlowView draws at most seven days.
     */
    private static final int DAYS_BY_CHART = 7;

    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private LinearLayout layoutList;

    private int textColor;
    private int backgroundColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_date, container, false);

        Theme appTheme = setUp(container, view);
        setAccountButton(appTheme);
        setPeriodViews(appTheme, "report_date_");

        appTheme.setTextView(R.id.text1);
        appTheme.setTextView(R.id.text2);
        appTheme.setTextView(R.id.text3);
        textIncome = appTheme.setTotalText(R.id.textIncome);
        textExpense = appTheme.setTotalText(R.id.textExpense);
        textBalance = appTheme.setTotalText(R.id.textBalance);

        layoutList = (LinearLayout) view.findViewById(R.id.layoutList);
        textColor = appTheme.getCardviewTextColor();
        backgroundColor = appTheme.getCardviewBackgroundColor();

        return view;
    }

    @Override
    void update() {
        showPeriod();

        // Income and expense of each day of the period, keyed by its date.
        HashMap<String, double[]> values = new HashMap<>();
        double income = 0;
        double expense = 0;

        List<String> args = new ArrayList<>();
        String where = getWhereAccount(args) + getPeriodCondition(args);
        String sql = "SELECT fecha, signo, SUM(cantidad) FROM movimientos " + where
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
}
