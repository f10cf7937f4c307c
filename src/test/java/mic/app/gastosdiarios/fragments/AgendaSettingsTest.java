/*
 * Drives ActivityMain under Robolectric through its drawer to check the agenda, the projections,
 * and the settings with the help and PRO screens they open. Each test first writes movements and
 * scheduled rows straight into Database, and for saving projections also installs a signed licence
 * package, and only then calls start(), so each screen finds its data when it is opened. Helpers
 * tap views and then idle the main looper, so posted work runs before the assertions. setUp makes
 * AsyncTask work run inline, so background loads finish within that idle. Read-back helpers turn
 * the agenda list, the balances table and raw SQL results into string lists, and compare them with
 * values built through Function, so the expected text uses the app's own date and number formats.
 */
package mic.app.gastosdiarios.fragments;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddIncome;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agenda, the projections and the settings with the help and PRO screens they open, each
 * reached from the drawer of ActivityMain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AgendaSettingsTest {

    // Drawer rows (ActivityMain's FRAGMENT_ constants)
    private static final int HOME = 1, MOVEMENT_LIST = 2, AGENDA = 3, PROJECTIONS = 12, SETTINGS = 13;

    /**
     * Created fresh in setUp for each test; the Database instance writes seed rows before the
     * activity exists and later reads back what the activity saved.
     */
    private Application context;
    private Function func;
    private Database database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        func = new Function(context);
        database = new Database(context);
        // Runs AsyncTask bodies on the calling thread, so loads that the screens start in the
        // background have finished by the time idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted before any activity is built, so code that checks this permission finds it
        // already held.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ActivityController<ActivityMain> start() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // setup() runs create, start and resume; idling afterwards drains the messages posted
        // during those steps, so the first screen is in place before a test taps anything.
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the row's view from the adapter and passes the position as both position and id, so
     * the activity's drawer listener receives the same numbers as the constants above.
     */
    private static void openDrawerRow(ActivityMain activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listSliderMenu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void click(ActivityMain activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A date as Function.getDate stores it: days from today, or a day of a month from this one. */
    private static String date(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls over the month and the year, so date(10) on 25/12 gives 04/01 of the next
        // year; Locale.US keeps the digits ASCII whatever the default locale is.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    /**
     * Returns the given day of the month that lies months ahead of the current one, e.g.
     * dayOfMonth(1, 10) on any January date gives 10/02 of the same year.
     */
    private static String dayOfMonth(int months, int day) {
        Calendar calendar = Calendar.getInstance();
        // Going to day 1 before adding months stops Calendar from clamping the day; otherwise
        // adding one month to 31/01 would land on the last day of February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    /**
     * Scheduled rows go through writeRecord, the agenda's table, not writeMovement; only account,
     * category, amount, sign and date vary between the tests.
     */
    private void schedule(String account, String category, String amount, String sign, String date) {
        database.writeRecord(0, account, "title", category, amount, sign, "", date);
    }

    /** The amounts of the agenda's rows, in their order. */
    private static List<String> agendaAmounts(ActivityMain activity) {
        ListView list = (ListView) activity.findViewById(R.id.listAgenda);
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are inflated from the adapter rather than read from on-screen children, so rows
            // below the visible area are counted too.
            View row = list.getAdapter().getView(i, null, list);
            amounts.add(((TextView) row.findViewById(R.id.textAmount)).getText().toString());
        }
        return amounts;
    }

    /**
     * Row 0 is the header and each later row is one projected month; every cell is cast to
     * TextView, so a cell of any other type throws ClassCastException.
     */
    private static List<List<String>> tableRows(ActivityMain activity) {
        TableLayout table = (TableLayout) activity.findViewById(R.id.tableBalances);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                texts.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(texts);
        }
        return rows;
    }

    /**
     * Expected table row for the month that contains date: a label of month name and year, then
     * start, income, expense and end in formatDouble style.
     */
    private List<String> line(String date, double start, double income, double expense, double end) {
        return Arrays.asList(func.getMonthName(date) + " " + func.getYear(date), func.formatDouble(start),
                func.formatDouble(income), func.formatDouble(expense), func.formatDouble(end));
    }

    /**
     * Joins the columns of each result row with single spaces, with no space before the first, so
     * three columns become "a b c"; an SQL NULL comes back as the text "null" because
     * StringBuilder appends a null String that way.
     */
    private List<String> query(String sql, String... args) {
        Cursor cursor = database.getSQLiteDatabase().rawQuery(sql, args);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    /** The signed licence package, as checkLicenseOnDevice finds it on its next run. */
    private void installLicence() {
        // Gives the app's own package info and the new licence package the same Signature object,
        // so a comparison of their signatures matches.
        Signature signature = new Signature("0a0b0c");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{signature};
        PackageInfo licence = new PackageInfo();
        licence.packageName = "mic.app.gastosdiarios_licencia";
        licence.versionName = "1.5.9";
        licence.signatures = new Signature[]{signature};
        packageManager.installPackage(licence);
    }

    /**
     * Body text of the most recently shown dialog; it throws NullPointerException if no dialog has
     * been shown.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textBody)).getText().toString();
    }

    @Test
    public void agendaListsScheduledRowsOfCurrentAccountFromTodayInDateOrder() {
        // Cash rows for 10 days ahead (30), today (500) and three days ago (7), plus a Savings row
        // for tomorrow (9); with Cash current, only the Cash rows from today on are expected, in
        // the order 500 then 30.
        schedule("Cash", "Fuel", "30", "-", date(10));
        schedule("Cash", "Salary", "500", "+", date(0));
        schedule("Cash", "Fuel", "7", "-", date(-3));
        schedule("Savings", "Fuel", "9", "-", date(1));
        ActivityMain activity = start().get();

        openDrawerRow(activity, AGENDA);

        // The past 7 and the Savings 9 are left out, and the 500 row comes first although it was
        // written after the 30 row.
        assertEquals(Arrays.asList(func.formatDouble(500), func.formatDouble(30)), agendaAmounts(activity));
        assertTrue(ActivityMain.floatingActionButton.isShown());
        // The add-income action is reached through the activity's static field; the check is that
        // it starts ActivityAddIncome.
        ActivityMain.buttonAddIncome.performClick();
        assertEquals(ActivityAddIncome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The account button's last row is "All": every account's rows, still in date order.
        click(activity, R.id.actionButtonAccount);
        // The account chooser is a popup whose content view is a ListView; its last position is
        // taken to be the All row.
        ListView accounts = (ListView) shadowOf(context).getLatestPopupWindow().getContentView();
        int all = accounts.getAdapter().getCount() - 1;
        accounts.performItemClick(accounts.getAdapter().getView(all, null, accounts), all, all);
        idle();

        // Under All the 7 from three days ago is still left out, and the Savings 9 from tomorrow
        // falls between today's 500 and the 30 that is ten days out.
        assertEquals(Arrays.asList(func.formatDouble(500), func.formatDouble(9), func.formatDouble(30)),
                agendaAmounts(activity));
        // Picking All also stores it as the current account.
        assertEquals("All", func.getCurrentAccount());
    }

    @Test
    public void projectionCarriesBalanceThroughMonthsAndSaveWritesThemToBalances() {
        // Today's real movements leave Cash at 100 - 40 = 60 and Savings at 1000, so the Cash
        // projection starts from 60.
        database.writeMovement(0, "Cash", "Salary", "100", "+", "", date(0), "08:00:00");
        database.writeMovement(0, "Cash", "Fuel", "40", "-", "", date(0), "09:00:00");
        database.writeMovement(0, "Savings", "Salary", "1000", "+", "", date(0), "09:00:00");
        // Scheduled Cash rows: -5 this month, +50 on the 1st and -30 on the 10th of next month,
        // and -20 on the 5th of the month after. The Savings -999 and the Cash -7 from 40 days ago
        // are expected to stay out.
        schedule("Cash", "Fuel", "5", "-", date(0));
        schedule("Cash", "Salary", "50", "+", dayOfMonth(1, 1));
        schedule("Cash", "Fuel", "30", "-", dayOfMonth(1, 10));
        schedule("Cash", "Fuel", "20", "-", dayOfMonth(2, 5));
        schedule("Savings", "Fuel", "999", "-", dayOfMonth(1, 1));
        schedule("Cash", "Fuel", "7", "-", date(-40));
        // The save is a PRO action, so the licence package is installed before the activity
        // starts.
        installLicence();
        ActivityMain activity = start().get();

        openDrawerRow(activity, PROJECTIONS);

        List<List<String>> rows = tableRows(activity);
        assertEquals(Arrays.asList("Month", "Start", "Income", "Expense", "End"), rows.get(0));
        // Each month's end becomes the next month's start: 60 - 5 = 55, then 55 + 50 - 30 = 75,
        // then 75 - 20 = 55.
        assertEquals(Arrays.asList(line(date(0), 60, 0, 5, 55), line(dayOfMonth(1, 1), 55, 50, 30, 75),
                line(dayOfMonth(2, 1), 75, 0, 20, 55)), rows.subList(1, rows.size()));

        // A second save replaces the month lines it saved before.
        ActivityMain.actionButtonSave.performClick();
        // Two saves in a row; the query below expects exactly three rows, so the second save must
        // not add duplicates.
        ActivityMain.actionButtonSave.performClick();
        idle();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        String next = dayOfMonth(1, 1);
        // Each stored line holds its date (today for this month, the 1st for later months), the
        // month number, category All, then income, expense, start and end at two decimals.
        assertEquals(Arrays.asList(
                date(0) + " " + func.getMonth(date(0)) + " All 0.00 5.00 60.00 55.00",
                next + " " + func.getMonth(next) + " All 50.00 30.00 55.00 75.00",
                dayOfMonth(2, 1) + " " + func.getMonth(dayOfMonth(2, 1)) + " All 0.00 20.00 75.00 55.00"),
                query("SELECT fecha, mes, categoria, printf('%.2f %.2f %.2f %.2f', ingreso, gasto,"
                        + " saldo_inicial, saldo_final) FROM balances WHERE cuenta = ? ORDER BY year, mes",
                        "Cash"));
    }

    @Test
    public void projectionSaveWithoutLicenceOnlyShowsLicenceNotice() {
        // No licence package is installed here, so the save is expected to be refused.
        schedule("Cash", "Fuel", "5", "-", date(0));
        ActivityMain activity = start().get();
        openDrawerRow(activity, PROJECTIONS);

        ActivityMain.actionButtonSave.performClick();
        idle();

        // The only effect is the PRO notice; the balances row count stays at "0", so nothing was
        // written.
        assertEquals("This option needs the PRO licence", dialogText());
        assertEquals(Arrays.asList("0"), query("SELECT COUNT(*) FROM balances"));
    }

    @Test
    public void themeChosenInSettingsRecoloursToolbarAndFloatingButtonOffStaysHiddenOnHome() {
        ActivityMain activity = start().get();
        // The default theme is expected to paint the toolbar with a GradientDrawable in blue_500.
        Drawable blue = ActivityMain.toolbar.getBackground();
        assertEquals(context.getColor(R.color.blue_500),
                ((GradientDrawable) blue).getColor().getDefaultColor());
        openDrawerRow(activity, SETTINGS);

        click(activity, R.id.spinnerTheme);
        ListView themes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Position 2 of the theme dialog is the one that stores "light_white" under the theme key.
        themes.performItemClick(themes.getAdapter().getView(2, null, themes), 2, 2);
        idle();

        assertEquals("light_white", func.getSharedPreferences().getString("theme", ""));
        // The light theme gives the toolbar a LayerDrawable whose second layer carries the white
        // colour, and the title text turns grey_900.
        LayerDrawable white = (LayerDrawable) ActivityMain.toolbar.getBackground();
        assertEquals(context.getColor(R.color.white),
                ((GradientDrawable) white.getDrawable(1)).getColor().getDefaultColor());
        assertEquals(context.getColor(R.color.grey_900), ActivityMain.textTitle.getCurrentTextColor());

        // Toggles the floating-button option; the final check expects this single tap to turn it
        // off.
        click(activity, R.id.checkFloatingButton);
        openDrawerRow(activity, HOME);

        // The setting still holds after the screen changes: Home opens with the floating button
        // GONE.
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());
    }

    @Test
    public void helpFromSettingsOffersFilterSwitchOnThirdTapAndMovementListSaysFiltersAreOff() {
        ActivityMain activity = start().get();
        openDrawerRow(activity, SETTINGS);
        // Help opens in the same frame and retitles the toolbar.
        click(activity, R.id.textHelp);
        assertEquals("Help", ActivityMain.textTitle.getText().toString());

        click(activity, R.id.text_movement_list);
        click(activity, R.id.text_movement_list);
        assertNull(ShadowDialog.getLatestDialog());
        // The first two taps on the movement-list help entry show no dialog; only the third opens
        // the filter offer.
        click(activity, R.id.text_movement_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel on that offer is the action expected to store filters_list as "no".
        dialog.findViewById(R.id.buttonCancel).performClick();
        idle();

        assertEquals("no", func.getSharedPreferences().getString("filters_list", ""));
        openDrawerRow(activity, MOVEMENT_LIST);
        // The movement list then opens with a dialog whose body ends with the filters-off notice.
        assertTrue(dialogText().endsWith("The filters are disabled"));
    }

    @Test
    public void aboutProFromSettingsBuyButtonOpensLicenceInStore() {
        ActivityMain activity = start().get();
        openDrawerRow(activity, SETTINGS);
        click(activity, R.id.textAboutPro);

        // Buy is expected to start an activity whose data is the store's details page for the
        // licence package.
        click(activity, R.id.buttonBuy);

        assertEquals("market://details?id=mic.app.gastosdiarios_licencia",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
