/*
 * Robolectric tests that start ActivityMain through its full lifecycle, run the posted main-looper
 * work, then read the screen: the toolbar title, the drawer rows drawn by the list adapter, and
 * the home cards from FragmentHome's adapter and the RecyclerView's children. setUp runs the
 * start's background task on the calling thread and grants storage permission, so start() followed
 * by idle() leaves the screen settled. Data is prepared by writing to the database before a start,
 * and results are checked through view text, preferences or SQL counts. Several checks reach views
 * through static fields of ActivityMain and FragmentHome.
 */
package mic.app.gastosdiarios.activities;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAboutNewVersion;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.rows.RowFlow;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app: ActivityMain with its drawer, floating button and the home cards, the
 * exit that leaves a backup, and the work done at start (frequent records, recovery offer).
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen lays out every default card of home.
@Config(qualifiers = "w360dp-h1600dp")
public class ActivityMainTest {

    private Application context;
    private Function func;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        func = new Function(context);
        // The start's background task runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted for every test; the permission test denies it again to drive the request path.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ActivityController<ActivityMain> start() {
        // setup() takes the activity through create, start and resume and makes it visible; idle
        // then runs what the start posted, including the background task's result.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(ActivityMain activity) {
        return ((TextView) activity.findViewById(R.id.textTitle)).getText().toString();
    }

    /** The card types on home, in their order, from the home screen's adapter. */
    private static List<Integer> cardTypes() {
        // Types are read from the adapter, not the screen, so cards outside the laid-out area
        // still count.
        RecyclerView.Adapter<?> adapter = FragmentHome.getAdapterCarview();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /** The card on screen that holds the view idInCard. */
    private static View card(ActivityMain activity, int idInCard) {
        // Only the RecyclerView's attached children are searched, so a card that is not laid out
        // gives null; the tall-screen config keeps all default cards laid out.
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildAt(i).findViewById(idInCard) != null) {
                return recyclerView.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Texts of the shown text views under view, in tree order. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Each view's own visibility is checked, and a view that is not VISIBLE drops its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Texts of the drawer's item rows, as the drawer's adapter draws them. */
    private static List<String> drawerRows(ActivityMain activity) {
        ListView list = (ListView) activity.findViewById(R.id.listSliderMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build every row fresh, including
            // rows off screen; rows whose layoutItem is not VISIBLE are not item rows and are
            // skipped.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.layoutItem).getVisibility() == View.VISIBLE) {
                rows.add(text(row, R.id.textItem));
            }
        }
        return rows;
    }

    /** The tick of a list row. */
    private static CompoundButton tick(View view) {
        // Depth-first search; the first CompoundButton found is returned, or null if there is
        // none.
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton tick = tick(((ViewGroup) view).getChildAt(i));
                if (tick != null) {
                    return tick;
                }
            }
        }
        return null;
    }

    private int count(String sql, String... args) {
        // Expects a one-row, one-column result such as COUNT(*); args are bound as strings.
        Cursor cursor = new Database(context).getSQLiteDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void firstStartOpensHomeWithDrawerCardsAndFloatingButton() {
        ActivityMain activity = start().get();

        // On a first start with empty data, the toolbar shows only the title "Home".
        assertEquals(Arrays.asList("Home"), shownTexts(ActivityMain.toolbar));
        assertEquals(Arrays.asList("Home", "Movement list", "Agenda", "Accounts", "Budgets",
                "Report by date", "Report by category", "Trends", "Frequent records",
                "Projections", "Settings"), drawerRows(activity));
        // Database.createCardviews shows four cards; the spacer card closes the list.
        assertEquals(Arrays.asList(0, 2, 4, 3, 99), cardTypes());
        // textRemaining is in the balance card, so this proves that card is laid out.
        assertNotNull(card(activity, R.id.textRemaining));
        assertTrue(ActivityMain.floatingActionButton.isShown());
        assertTrue(ActivityMain.actionButtonConfig.isShown());
        // The toast comes from the default data written on this first start.
        assertEquals("Data created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatingButtonOpensItsMenuOnATapClosesOnAnotherAndASubButtonAddsAnExpense() {
        ActivityMain activity = start().get();

        // Each tap toggles the menu; idle lets the posted work finish before isOpen and isShown
        // are read.
        ActivityMain.floatingActionButton.performClick();
        idle();
        assertTrue(ActivityMain.actionMenu.isOpen());
        assertTrue(ActivityMain.buttonAddExpense.isShown());

        ActivityMain.floatingActionButton.performClick();
        idle();
        assertFalse(ActivityMain.actionMenu.isOpen());
        assertFalse(ActivityMain.buttonAddExpense.isShown());

        ActivityMain.floatingActionButton.performClick();
        // The menu is opened again without idle before the sub-button is clicked; the started
        // intent is then read from the shadow.
        ActivityMain.buttonAddExpense.performClick();
        assertEquals(ActivityAddExpense.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startOverOlderDataShowsNewVersionUntilGotItAndAsksForFloatingButton() {
        // A category row that exists before the first start is what makes this start treat the
        // data as older.
        new Database(context).writeCategory(0, "Fuel", "cat_vehicles_01", "-", "Cash", "si");
        ActivityMain activity = start().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer)
                instanceof FragmentAboutNewVersion);
        assertEquals(context.getString(R.string.app_name), title(activity));
        assertFalse(ActivityMain.floatingActionButton.isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonOk).performClick();

        activity.findViewById(R.id.actionButtonIGetIt).performClick();
        idle();
        assertEquals("Home", title(activity));
        assertTrue(ActivityMain.floatingActionButton.isShown());
        // Both preferences are read with the opposite default, so the check fails if either key
        // was not written.
        assertFalse(func.getSharedPreferences().getBoolean("show_update_fragment", true));
        assertTrue(func.getSharedPreferences().getBoolean("show_floating_button", false));
    }

    @Test
    public void movementWrittenBeforeStartShowsInBalanceCard() {
        new Database(context).writeMovement(0, "Cash", "Fuel", "42.5", "-", "",
                func.getDate(), func.getTime());

        View balance = card(start().get(), R.id.textRemaining);

        // One expense and no income: the expense shows as 42.5 and the balance as -42.5, both in
        // Function's number format.
        assertEquals(func.formatDouble(42.5), text(balance, R.id.textExpense));
        assertEquals(func.formatDouble(-42.5), text(balance, R.id.textBalance));
    }

    @Test
    public void recentDaysCardSumsEachOfTheSevenDaysBackIntoThePreviousMonth() throws Exception {
        Database database = new Database(context);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        // Two movements today give 10 + 5 = 15 in days[0]; the movement six days back gives 7 in
        // days[6].
        database.writeMovement(0, "Cash", "Fuel", "10", "-", "", func.getDate(), func.getTime());
        database.writeMovement(0, "Cash", "Fuel", "5", "-", "", func.getDate(), func.getTime());
        day.add(Calendar.DAY_OF_MONTH, -6);
        database.writeMovement(0, "Cash", "Fuel", "7", "-", "", format.format(day.getTime()), "10:00:00");

        ActivityMain activity = start().get();
        FlowView flowView = flowView(activity.findViewById(R.id.recyclerView));
        // listRowFlow is private and is read by reflection; index 0 is today and index 6 is six
        // days back.
        java.lang.reflect.Field field = FlowView.class.getDeclaredField("listRowFlow");
        field.setAccessible(true);
        List<RowFlow> days = (List<RowFlow>) field.get(flowView);

        assertEquals(15, days.get(0).getExpense(), 0);
        assertEquals(7, days.get(6).getExpense(), 0);
        // The label is the day of the month and the short month name of that date, so a date six
        // days back in the previous month shows that month's name.
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + "-" + func.getShortMonthName(format.format(day.getTime())),
                days.get(6).getDate());

        // Refreshed, the recent-days and summary cards each hold one chart.
        FragmentHome.getAdapterCarview().update();
        idle();
        // One child per chart container shows that a refresh replaces the chart rather than adding
        // a second one.
        assertEquals(1, ((ViewGroup) flowView(activity.findViewById(R.id.recyclerView)).getParent()).getChildCount());
        assertEquals(1, ((ViewGroup) card(activity, R.id.textColor1).findViewById(R.id.frameLayout)).getChildCount());
    }

    private static FlowView flowView(View view) {
        // Depth-first search for the first FlowView under view, or null.
        if (view instanceof FlowView) {
            return (FlowView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FlowView found = flowView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hidingCardInCardDialogRemovesItFromHome() {
        start();

        ActivityMain.actionButtonConfig.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.listCardviews);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their shown text among the list's attached children; "Recent
            // days" is the card of type 0, as the asserts below show.
            if (shownTexts(list.getChildAt(i)).contains("Recent days")) {
                row = list.getChildAt(i);
            }
        }
        tick(row).performClick();
        idle();

        assertFalse(cardTypes().contains(0));
        // Hiding the card must also be stored: exactly one cardviews row for id_card 0 with
        // visible "no".
        assertEquals(1, count("SELECT COUNT(*) FROM cardviews WHERE id_card = ? AND visible = ?",
                "0", "no"));
    }

    @Test
    public void tappingDrawerRowShowsThatScreenAndBackReturnsHome() {
        ActivityMain activity = start().get();
        ListView list = (ListView) activity.findViewById(R.id.listSliderMenu);

        List<String> rows = drawerRows(activity);
        int item = 0;
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            // Non-item rows are skipped and item advances only on item rows, so it stays aligned
            // with the rows list from drawerRows.
            if (row.findViewById(R.id.layoutItem).getVisibility() != View.VISIBLE) {
                continue;
            }
            list.performItemClick(row, position, position);
            idle();
            assertEquals(rows.get(item++), title(activity));
            assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer));

            // Back from any drawer screen returns to Home without finishing the activity.
            activity.onBackPressed();
            idle();
            assertEquals("Home", title(activity));
            assertFalse(activity.isFinishing());
        }
        // 11 is the number of item rows the first test expects in the drawer.
        assertEquals(11, item);
    }

    @Test
    public void twoBackPressesOnHomeExitAndLeaveBackupOfferedOnNextStart() {
        new Database(context).writeMovement(0, "Cash", "Fuel", "42.5", "-", "",
                func.getDate(), func.getTime());
        ActivityMain first = start().get();
        // On this first start there is nothing to offer, so no dialog appears.
        assertEquals(null, ShadowDialog.getLatestDialog());

        first.onBackPressed();
        // The first back press on home only warns; the second one finishes.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());

        // Deleting the database file makes the next start find no data, so it offers recovery from
        // the backup left at exit.
        context.deleteDatabase("database");
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.checkDontShow));
        dialog.findViewById(R.id.buttonOk).performClick();
        idle();

        assertFalse(dialog.isShowing());
        // The Fuel movement is back after OK, so the backup was written at exit and read back.
        assertEquals(1, count("SELECT COUNT(*) FROM movimientos WHERE categoria = ?", "Fuel"));
    }

    @Test
    public void activeFrequentRecordPastItsStartGetsItsOccurrencesOnce() {
        Calendar start = Calendar.getInstance();
        // A start 21 days back with a repeat of "2" gives only two occurrences, the start and 7
        // days later.
        start.add(Calendar.DAY_OF_MONTH, -21);
        String startDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(start.getTime());
        Database database = new Database(context);
        database.writeFrequentRecord(0, "Expense", "Weekly", startDate, "2", "Cash", "Fuel", "30",
                "", "Rent", "si");
        database.writeFrequentRecord(0, "Expense", "Weekly", startDate, "2", "Cash", "Fuel", "30",
                "", "Off", "no");

        // Two complete starts; the counts must be the same as after one, so the second start adds
        // no duplicate occurrence.
        start().pause().stop().destroy();
        start();

        assertEquals(2, count("SELECT COUNT(*) FROM registros WHERE titulo = ?", "Rent"));
        assertEquals(1, count("SELECT COUNT(*) FROM registros WHERE titulo = ? AND fecha = ?",
                "Rent", startDate));
        // The inactive record gets no occurrence on either start.
        assertEquals(0, count("SELECT COUNT(*) FROM registros WHERE titulo = ?", "Off"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletInLandscapeKeepsDrawerRowsBesideTheScreen() {
        ActivityMain activity = start().get();

        // On a large landscape screen the DrawerLayout is GONE, and the drawer list stays shown
        // beside frameContainer.
        assertEquals(View.GONE, activity.findViewById(R.id.drawerLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.listSliderMenu).isShown());
        assertTrue(activity.findViewById(R.id.frameContainer).isShown());
        assertEquals("Home", title(activity));
    }

    @Test
    public void permissionRequestCutOffWithNoResultsLeavesTheScreenAsItIs() {
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMain activity = start().get();

        // A rotation while the system dialog shows hands back empty results
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        idle();

        assertEquals("Home", title(activity));
    }
}
