package mic.app.gastosdiarios.fragments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;

/**
 * The period that a report shows: a position in R.array.reports_03 and a date inside it. It gives
 * the period's days, its condition on movimientos, its label, and the periods before and after, for
 * FragmentReportByDate and FragmentReportByCategory.
 */
class ReportPeriod {

    /**
     * Positions in R.array.reports_03, as FragmentBudgets reads them.
     */
    static final int BY_DAY = 0;
    static final int BY_PERIOD = 1;
    static final int BY_WEEK = 2;
    static final int BY_BIWEEK = 3;
    static final int BY_MONTH = 4;
    static final int BY_YEAR = 5;

    private Function func;
    private int period;
    private String date;
    private String month;
    private String year;

    ReportPeriod(Function func, int period, String date, String month, String year) {
        this.func = func;
        this.period = period;
        this.date = date;
        this.month = month;
        this.year = year;
    }

    int getPeriod() {
        return period;
    }

    void setPeriod(int period) {
        this.period = period;
    }

    String getDate() {
        return date;
    }

    String getMonth() {
        return month;
    }

    String getYear() {
        return year;
    }

    /**
     * Joined after other conditions, so it starts with AND; its values are in getArgs, in order.
     * Week, biweek and month numbers repeat every year, so the year is matched too.
     */
    String getCondition() {
        switch (period) {
            case BY_WEEK:
                return " AND semana = ? AND year = ?";
            case BY_BIWEEK:
                return " AND quincena = ? AND year = ?";
            case BY_MONTH:
                return " AND mes = ? AND year = ?";
            case BY_YEAR:
                return " AND year = ?";
            default:
                return " AND fecha = ?";
        }
    }

    List<String> getArgs() {
        List<String> args = new ArrayList<>();
        switch (period) {
            case BY_WEEK:
                args.add(func.getWeek(date));
                args.add(func.getYear(date));
                break;
            case BY_BIWEEK:
                args.add(func.getBiweek(date));
                args.add(func.getYear(date));
                break;
            case BY_MONTH:
                args.add(month);
                args.add(year);
                break;
            case BY_YEAR:
                args.add(year);
                break;
            default:
                args.add(date);
                break;
        }
        return args;
    }

    /**
     * The days of the period in order. They are the days next to the date that Function puts in
     * the same period, so they match the rows that getCondition picks.
     */
    ArrayList<String> getDays() {
        ArrayList<String> days = new ArrayList<>();
        String key = getKey(date);
        String day = date;
        while (getKey(day).equals(key)) {
            days.add(0, day);
            day = addDays(day, -1);
        }
        day = addDays(date, 1);
        while (getKey(day).equals(key)) {
            days.add(day);
            day = addDays(day, 1);
        }
        return days;
    }

    String getLabel() {
        switch (period) {
            case BY_WEEK:
            case BY_BIWEEK:
                ArrayList<String> days = getDays();
                return func.getDateToDisplay(days.get(0)) + " - "
                        + func.getDateToDisplay(days.get(days.size() - 1));
            case BY_MONTH:
                List<String> months = func.getListFromResource(R.array.months);
                return months.get(func.strToInt(month) - 1) + " " + year;
            case BY_YEAR:
                return year;
            default:
                return func.getDateToDisplay(date);
        }
    }

    /**
     * Moves to the day before the period's first day, which lies in the period before.
     */
    void previous() {
        setDate(addDays(getDays().get(0), -1));
    }

    /**
     * Moves to the day after the period's last day, which lies in the period after.
     */
    void next() {
        ArrayList<String> days = getDays();
        setDate(addDays(days.get(days.size() - 1), 1));
    }

    private void setDate(String newDate) {
        date = newDate;
        month = func.getMonth(newDate);
        year = func.getYear(newDate);
    }

    /**
     * Days with the same key are in the same period.
     */
    private String getKey(String day) {
        switch (period) {
            case BY_WEEK:
                return func.getWeek(day) + "-" + func.getYear(day);
            case BY_BIWEEK:
                return func.getBiweek(day) + "-" + func.getYear(day);
            case BY_MONTH:
                return func.getMonth(day) + "-" + func.getYear(day);
            case BY_YEAR:
                return func.getYear(day);
            default:
                return day;
        }
    }

    /**
     * Dates are written as the movements store them, dd/mm/yyyy with two-digit day and month.
     */
    private String addDays(String day, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(func.strToInt(func.getYear(day)), func.strToInt(func.getMonth(day)) - 1,
                func.strToInt(func.getDay(day)));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return func.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                + func.doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
    }
}
