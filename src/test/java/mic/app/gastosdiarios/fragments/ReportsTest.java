/*
 * Drives the report screens of ActivityMain under Robolectric. Each test writes movements straight
 * into Database, starts the app, opens a report from a home card or a drawer row, and reads the
 * result from the fragment shown in frameContainer. Charts are read by calling their onDraw with a
 * Canvas subclass that records every drawText call; day labels are picked out by their
 * number-dash-month shape and put in left-to-right order. Expected values are built through
 * Function (dates, weeks, month names, money format, rounding), so they match the app on whatever
 * day the test runs. Tests also check the period, date and account that the report screens store
 * in shared preferences.
 */
package mic.app.gastosdiarios.fragments;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.graphics.ViewMesurer;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report screens as the app opens them: from the home cards and from the drawer, on
 * movements written here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReportsTest {

    /**
     * Positions in the drawer list of the three report screens.
     */
    private static final int DRAWER_REPORT_BY_DATE = 7;
    private static final int DRAWER_REPORT_BY_CATEGORY = 8;
    private static final int DRAWER_TRENDS = 9;

    private Application context;
    private Function func;
    private Database database;
    private ActivityMain activity;
    /**
     * Taken from Function in setUp, so the test dates share the app's dd/MM/yyyy form, which
     * shift() parses.
     */
    private String today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        func = new Function(context);
        database = new Database(context);
        today = func.getDate();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // helpers

    private void write(String account, String category, double amount, String sign, String date) {
        // The amount becomes String.valueOf(double), e.g. 30 as "30.0"; every movement gets the
        // time 10:00:00 and an empty detail.
        database.writeMovement(0, account, category, String.valueOf(amount), sign, "", date, "10:00:00");
    }

    private void start() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the card of home that holds the view idInCard. */
    private void tapCard(int idInCard) {
        // Clicks every laid-out card that contains idInCard; only current children of the
        // RecyclerView are searched, so the card must be bound and on screen.
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildAt(i).findViewById(idInCard) != null) {
                recyclerView.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private void tapDrawer(int position) {
        ListView list = (ListView) activity.findViewById(R.id.listSliderMenu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** A view of the screen shown in the frame. */
    private View view(int id) {
        // Looks ids up inside the current fragment's view, so an id also used in the activity's
        // own layout resolves to the report screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private static void choose(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.textTitle)).getText().toString();
    }

    private String money(double amount) {
        return func.formatDouble(amount);
    }

    /** What a view draws as text, caught on a canvas that keeps it. */
    private static List<String> drawnTexts(View view) {
        // Only drawText is overridden; all other drawing still goes to a throwaway 360 by 200
        // bitmap.
        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        // Any view that is neither a FlowView nor a ViewMesurer fails the cast in the else branch.
        if (view instanceof FlowView) {
            ((FlowView) view).onDraw(canvas);
        } else {
            ((ViewMesurer) view).onDraw(canvas);
        }
        return texts;
    }

    /** The height at which a chart draws its day labels. */
    private static float labelsY(View view) {
        // Keeps the y of the last matching label drawn, and returns 0 when no label is drawn.
        final float[] y = new float[1];
        ((FlowView) view).onDraw(new Canvas(Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float textY, Paint paint) {
                // matches() needs the whole text to fit: digits, a dash, then no digits, the shape
                // label() builds, such as "5-" plus a short month name.
                if (text.matches("\\d+-\\D+")) {
                    y[0] = textY;
                }
            }
        });
        return y[0];
    }

    /** The day labels of the report's charts, left to right. */
    private List<String> chartDays() {
        // Each child of layoutList is one chart; labels are reversed within each chart and the
        // charts are appended in child order, giving one run of days from left to right.
        ViewGroup layoutList = (ViewGroup) view(R.id.layoutList);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < layoutList.getChildCount(); i++) {
            List<String> labels = new ArrayList<>();
            for (String text : drawnTexts(layoutList.getChildAt(i))) {
                if (text.matches("\\d+-\\D+")) {
                    labels.add(text);
                }
            }
            // FlowView draws its first day on the right.
            Collections.reverse(labels);
            days.addAll(labels);
        }
        return days;
    }

    private String label(String date) {
        // strToInt drops a leading zero, so a date whose day is 05 gives a label starting "5-".
        return func.strToInt(func.getDay(date)) + "-" + func.getShortMonthName(date);
    }

    private static String shift(String date, int days) {
        // Parses with the same pattern and lets Calendar roll over the month and the year, so
        // shift("01/03/2024", -1) gives "29/02/2024"; an unparsable date fails the test through an
        // AssertionError.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    /** The days of today's week, as Function puts days in weeks. */
    private List<String> weekOfToday() {
        List<String> days = new ArrayList<>();
        // Any seven-day week that holds today lies within six days on either side of it, so
        // scanning -6..+6 finds today's week whichever day Function starts weeks on; days are
        // kept, in date order, only if both their week number and their year match today's.
        for (int i = -6; i <= 6; i++) {
            String day = shift(today, i);
            if (func.getWeek(day).equals(func.getWeek(today)) && func.getYear(day).equals(func.getYear(today))) {
                days.add(day);
            }
        }
        return days;
    }

    /** Category, amount and drawn share of each row of the category report. */
    private List<String> categoryRows() {
        ListView list = (ListView) view(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ViewGroup frame = (ViewGroup) row.findViewById(R.id.frameLayout);
            // The share is the first text drawn by the frame's last child, the row's bar view.
            List<String> share = drawnTexts(frame.getChildAt(frame.getChildCount() - 1));
            rows.add(text(row, R.id.textCategory) + " " + text(row, R.id.textAmount) + " " + share.get(0));
        }
        return rows;
    }

    /** Category and amount of each row of a month of the trends. */
    private List<String> trendRows(int month) {
        // month is the group index, with January at 0; each group's children end with a Balance
        // row.
        ExpandableListView list = (ExpandableListView) view(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(month); i++) {
            View row = adapter.getChildView(month, i, false, null, list);
            rows.add(text(row, R.id.textCategory) + " " + text(row, R.id.textAmount));
        }
        return rows;
    }

    private String share(double percentage) {
        // Expected share as the app shows it: Function.roundDouble of the percentage followed by "
        // %".
        return func.roundDouble(percentage) + " %";
    }

    // jobs

    @Test
    public void weekReportFromBalanceCardShowsTheWeekAndItsDays() {
        // week.get(0) is the first day of today's week and the day before it belongs to the
        // previous week, so only the 30 counts as expense; with the 100 income the balance is 70.
        List<String> week = weekOfToday();
        write("Cash", "Salary", 100, "+", today);
        write("Cash", "Fuel", 30, "-", week.get(0));
        write("Cash", "Fuel", 50, "-", shift(week.get(0), -1));
        start();

        tapCard(R.id.textRemaining);

        // The balance card opens the date report on the weekly period.
        assertEquals("Report by date", title());
        assertEquals("Weekly", text(R.id.spinnerPeriod));
        assertEquals(money(100), text(R.id.textIncome));
        assertEquals(money(30), text(R.id.textExpense));
        assertEquals(money(70), text(R.id.textBalance));
        List<String> labels = new ArrayList<>();
        for (String day : week) {
            labels.add(label(day));
        }
        // One label per day of the week, in date order.
        assertEquals(labels, chartDays());
    }

    @Test
    public void steppingToThePreviousPeriodShowsItsMovements() {
        // The day before this week's first day, which always falls in the previous week.
        String lastWeek = shift(weekOfToday().get(0), -1);
        write("Cash", "Fuel", 30, "-", today);
        write("Cash", "Fuel", 50, "-", lastWeek);
        start();
        tapCard(R.id.textRemaining);

        // One step back shows only last week's 50 expense, so income 0 and balance -50.
        tap(R.id.buttonPrevious);

        assertEquals(money(0), text(R.id.textIncome));
        assertEquals(money(50), text(R.id.textExpense));
        assertEquals(money(-50), text(R.id.textBalance));
        assertTrue(chartDays().contains(label(lastWeek)));
        // The date stored for the report after the step back is exactly lastWeek.
        assertEquals(lastWeek, func.getSharedPreferences().getString("report_date_date", ""));

        // Next comes back to this week, where only today's 30 counts.
        tap(R.id.buttonNext);
        assertEquals(money(30), text(R.id.textExpense));
    }

    @Test
    public void categoryReportFromSummaryCardListsAmountsAndShares() {
        write("Cash", "Fuel", 30, "-", today);
        write("Cash", "Fuel", 30, "-", today);
        write("Cash", "Restaurant", 40, "-", today);
        write("Cash", "Salary", 500, "+", today);
        // A transfer of 10 is left out. Fuel 60 and Restaurant 40 make the total of 100, for
        // shares of 60 % and 40 %, and the 500 income is not listed in this view.
        write("Cash", func.getstr(R.string.dialog_transfer), 10, "-", today);
        start();

        // The summary card opens the category report on the monthly period.
        tapCard(R.id.textColor1);

        assertEquals("Report by category", title());
        assertEquals("Monthly", text(R.id.spinnerPeriod));
        assertEquals(Arrays.asList("Fuel " + money(60) + " " + share(60),
                "Restaurant " + money(40) + " " + share(40)), categoryRows());
        assertEquals(money(100), text(R.id.textTotal));
        // A row bound again, as when the list scrolls, keeps one bar.
        ListView list = (ListView) view(R.id.listView);
        // Row 0's view is passed as convertView for row 1; the frame must still hold a single
        // child rather than gain a second bar.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.frameLayout)).getChildCount());
    }

    @Test
    public void trendsShowEachMonthsCategoriesAndBalance() {
        String year = func.getYear(today);
        // January: income 1000 and fuel 200 + 100, balance 700. February has nothing, balance 0.
        // March: restaurant 50, balance -50. The 70 from March of last year is outside this year's
        // trends.
        write("Cash", "Salary", 1000, "+", "05/01/" + year);
        write("Cash", "Fuel", 200, "-", "05/01/" + year);
        write("Cash", "Fuel", 100, "-", "20/01/" + year);
        write("Cash", "Restaurant", 50, "-", "03/03/" + year);
        write("Cash", "Restaurant", 70, "-", "03/03/" + (func.strToInt(year) - 1));
        start();

        tapDrawer(DRAWER_TRENDS);

        assertEquals("Trends", title());
        ExpandableListAdapter adapter = ((ExpandableListView) view(R.id.listView)).getExpandableListAdapter();
        // One group for each month of the current year, with January at index 0.
        assertEquals(12, adapter.getGroupCount());
        assertEquals("January " + year, adapter.getGroup(0));
        assertEquals(Arrays.asList("Salary " + money(1000), "Fuel " + money(300), "Balance " + money(700)),
                trendRows(0));
        assertEquals(Arrays.asList("Balance " + money(0)), trendRows(1));
        assertEquals(Arrays.asList("Restaurant " + money(50), "Balance " + money(-50)), trendRows(2));
    }

    @Test
    public void periodWithNoMovementsShowsZeros() {
        start();

        tapDrawer(DRAWER_REPORT_BY_DATE);

        // From the drawer, the first time, the report shows the month of today.
        assertEquals("Monthly", text(R.id.spinnerPeriod));
        // An empty database gives zeros for the current month.
        assertEquals(money(0), text(R.id.textIncome));
        assertEquals(money(0), text(R.id.textExpense));
        assertEquals(money(0), text(R.id.textBalance));
        Calendar calendar = Calendar.getInstance();
        // One label per day of this month across all the charts, e.g. 31 for a 31-day month.
        assertEquals(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), chartDays().size());
        // The second chart sits below the first and draws its days on its own bottom edge.
        View second = ((ViewGroup) view(R.id.layoutList)).getChildAt(1);
        assertTrue(second.getTop() > 0);
        assertEquals(second.getHeight(), labelsY(second), 0);

        tapDrawer(DRAWER_REPORT_BY_CATEGORY);

        // The category report of an empty month lists no rows and a total of zero.
        assertEquals(0, ((ListView) view(R.id.listView)).getAdapter().getCount());
        assertEquals(money(0), text(R.id.textTotal));
    }

    // rules and branches

    @Test
    public void chosenPeriodIsStoredAndFreePeriodIsRefused() {
        start();
        tapDrawer(DRAWER_REPORT_BY_DATE);

        tap(R.id.spinnerPeriod);
        // The position in the period dialog equals the ReportPeriod constant, and that same int is
        // stored under report_date_period.
        choose((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), ReportPeriod.BY_YEAR);

        assertEquals("Yearly", text(R.id.spinnerPeriod));
        assertEquals(func.getYear(today), text(R.id.textPeriod));
        assertEquals(ReportPeriod.BY_YEAR, func.getSharedPreferences().getInt("report_date_period", -1));

        tap(R.id.spinnerPeriod);
        // Choosing the free period shows the in-development notice and keeps Yearly both on screen
        // and in preferences.
        choose((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), ReportPeriod.BY_PERIOD);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(func.getstr(R.string.dialog_developing),
                ((TextView) dialog.findViewById(R.id.textBody)).getText().toString());
        assertEquals("Yearly", text(R.id.spinnerPeriod));
        assertEquals(ReportPeriod.BY_YEAR, func.getSharedPreferences().getInt("report_date_period", -1));
    }

    @Test
    public void accountButtonPicksTheAccountAndReloadsBothSigns() {
        // Cash lists Salary 100 and Fuel 40, each 100 % of its own sign, for a total of 100 - 40 =
        // 60; the Savings 7 stays out until Savings is chosen.
        write("Cash", "Salary", 100, "+", today);
        write("Cash", "Fuel", 40, "-", today);
        write("Savings", "Fuel", 7, "-", today);
        start();
        tapDrawer(DRAWER_REPORT_BY_CATEGORY);

        // From the drawer, the first time, both signs are listed; incomes first.
        assertEquals(Arrays.asList("Salary " + money(100) + " " + share(100),
                "Fuel " + money(40) + " " + share(100)), categoryRows());
        assertEquals(money(60), text(R.id.textTotal));

        ActivityMain.actionButtonAccount.performClick();
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        ListView accounts = (ListView) popup.getContentView();
        int savings = -1;
        // Finds the Savings row by its text rather than relying on where it sits in the popup.
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if (((RowImageText) accounts.getAdapter().getItem(i)).getText().equals("Savings")) {
                savings = i;
            }
        }
        choose(accounts, savings);

        assertEquals("Savings", text(R.id.textAccountName));
        // Picking an account in the report also changes the app's current account.
        assertEquals("Savings", func.getCurrentAccount());
        assertEquals(Arrays.asList("Fuel " + money(7) + " " + share(100)), categoryRows());
    }

    @Test
    public void allAccountsViewLeavesOutTransfersAndNamesEachAccount() {
        String transfer = func.getstr(R.string.dialog_transfer);
        String month = func.getMonthName(today);
        // Set before start, so the date report and the trends both open on all accounts.
        func.getSharedPreferences().edit().putString("current_account", func.getstr(R.string.all)).apply();
        write("Cash", "Salary", 100, "+", today);
        // One transfer seen from both sides, an expense in Cash and an income in Savings; under
        // All both are left out, so income is 100 and expense 0.
        write("Cash", transfer, 20, "-", today);
        write("Savings", transfer, 20, "+", today);
        start();

        tapDrawer(DRAWER_REPORT_BY_DATE);

        assertEquals(money(100), text(R.id.textIncome));
        assertEquals(money(0), text(R.id.textExpense));

        tapDrawer(DRAWER_TRENDS);

        // Groups start at January, so the group index is the month number minus one.
        int group = func.strToInt(func.getMonth(today)) - 1;
        assertEquals(month + " " + func.getYear(today),
                ((ExpandableListView) view(R.id.listView)).getExpandableListAdapter().getGroup(group));
        // Under All each category row names its account in brackets, and the balance row names
        // All.
        assertEquals(Arrays.asList("Salary (Cash) " + money(100), "Balance (All) " + money(100)),
                trendRows(group));
    }
}
