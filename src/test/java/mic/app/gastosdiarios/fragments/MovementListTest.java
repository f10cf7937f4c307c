/*
 * Exercises the movement-list screen of ActivityMain under Robolectric. Each test writes movements
 * straight into Database, starts the app, opens drawer row 2, and then reads back the list
 * adapter, the total text, the database and the exported spreadsheet. setUp resets the fragment's
 * static search and filter modes and FileProvider's static cache, so a mode or a folder left by an
 * earlier test in the same process cannot leak into the next one. AsyncTask work runs inline, so
 * loads and exports finish within an idle of the looper. Row and menu taps go through click(), and
 * popup actions are chosen by the position constants at the top.
 */
package mic.app.gastosdiarios.fragments;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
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

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The movement list (drawer row 2): the month's movements of the account and their total, the
 * search, the sign filter, editing and deleting a row, and the export to a spreadsheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MovementListTest {

    // Positions in the toolbar's menu popup and in the row's popup of EditRecords.
    private static final int MENU_SHARE = 0;
    /**
     * Only these positions are used; what each one means depends on the order of the popup
     * adapters.
     */
    private static final int MENU_EXPENSE = 4;
    private static final int ROW_EDIT = 0;
    private static final int ROW_DELETE = 1;

    private Application context;
    private Function func;
    /**
     * Set by openList, so any helper that reads activity or list needs openList to have run first.
     */
    private ActivityMain activity;
    private ListView list;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        func = new Function(context);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The list's modes are static and would outlive an earlier test.
        FragmentMovementList.setSearchModeEnable(false);
        FragmentMovementList.setFilterModeEnable(false);
        // FileProvider keeps the folders of its first use, and each test has its own storage.
        try {
            // sCache is FileProvider's private static map; reflection clears it, and a failure
            // becomes an AssertionError, so the test stops in setUp rather than running with
            // folders from another test.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call opens its own Database on the application context; the amount is passed as text
     * and the date uses the app's dd/MM/yyyy form.
     */
    private void write(String account, String category, String amount, String sign, String detail,
                       String date, String time) {
        new Database(context).writeMovement(0, account, category, amount, sign, detail, date, time);
    }

    /** Income 1500 "pay" and expense 400 "gas" today, and an expense of another month. */
    private void writeMonth() {
        write("Cash", "Salary", "1500", "+", "pay", func.getDate(), "08:00:00");
        write("Cash", "Fuel", "400", "-", "gas", func.getDate(), "09:00:00");
        // Written in 2000, so it is outside this month. With filters on, the list shows pay and
        // gas with total 1500 - 400 = 1100; with filters off all three rows count, giving 1500 -
        // 400 - 99 = 1001.
        write("Cash", "Fuel", "99", "-", "old", "15/06/2000", "10:00:00");
    }

    /** Starts the app and taps the drawer's row 2, the movement list. */
    private void openList() {
        // The activity is rebuilt on each call, and list is looked up only after the drawer tap,
        // because the movement list's view exists only once that screen is shown.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        ListView drawer = (ListView) activity.findViewById(R.id.listSliderMenu);
        click(drawer, 2);
        list = (ListView) activity.findViewById(R.id.listMovements);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a list row, as the list reports it (it asks the adapter for the row's id). */
    private static void click(ListView listView, int position) {
        // Uses the laid-out child when the row is on screen, so listeners receive the real row
        // view; otherwise it inflates a detached row from the adapter.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            row = listView.getAdapter().getView(position, null, listView);
        }
        listView.performItemClick(row, position, listView.getAdapter().getItemId(position));
        idle();
    }

    /** Detail and amount of each listed row. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Inflated from the adapter, so rows outside the visible area are included.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.textDetail) + " " + text(row, R.id.textAmount));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The total is read from textTotal under layoutMain, in the app's own number format.
     */
    private String total() {
        return text(activity.findViewById(R.id.layoutMain), R.id.textTotal);
    }

    /**
     * Opens the toolbar menu and taps a position in the newest popup window, which is that menu's
     * list.
     */
    private void menu(int position) {
        ActivityMain.actionButtonMenu.performClick();
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        click((ListView) popup.getContentView(), position);
    }

    /** Taps the row and picks the action in its popup. */
    private void rowAction(int row, int action) {
        click(list, row);
        // The row tap opens a dialog whose listView holds the row's actions; the action argument
        // is a position in that list.
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), action);
    }

    /**
     * Returns cantidad of the first movement with this detail, or null when none is left, which
     * the delete test relies on.
     */
    private String amountOf(String detail) {
        Cursor cursor = new Database(context).getSQLiteDatabase().rawQuery(
                "SELECT cantidad FROM movimientos WHERE detalle = ?", new String[]{detail});
        String amount = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return amount;
    }

    private File[] temporalFiles() {
        // The export folder on external storage; listFiles returns null while the folder does not
        // exist, and that becomes an empty array so counts read 0.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/temp").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The spreadsheet handed on by the share chooser. */
    private Sheet sharedSheet() throws Exception {
        // The export must start a chooser that wraps an ACTION_SEND with the spreadsheet MIME
        // type, and the stream's URI must name the only file in the temp folder.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File[] files = temporalFiles();
        // Exactly one file is allowed, so an extra file written by an earlier export in the same
        // test fails here.
        assertEquals(1, files.length);
        assertEquals(files[0].getName(), uri.getLastPathSegment());
        return Workbook.getWorkbook(files[0]).getSheet(0);
    }

    /**
     * Texts of the first six columns of a row (date, time, account, category, detail, type); the
     * amount in column 6 is read as a number by amount().
     */
    private static List<String> cells(Sheet sheet, int row) {
        List<String> cells = new ArrayList<>();
        for (int column = 0; column < 6; column++) {
            cells.add(sheet.getCell(column, row).getContents());
        }
        return cells;
    }

    private static double amount(Sheet sheet, int row) {
        // Cast to NumberCell, so an amount written as a text cell would throw ClassCastException.
        return ((NumberCell) sheet.getCell(6, row)).getValue();
    }

    @Test
    public void listsTheMonthOfTheAccountWithItsTotal() {
        writeMonth();
        // Same day as the Cash rows, but in Savings; it must not appear while Cash is the current
        // account.
        write("Savings", "Fuel", "7", "-", "elsewhere", func.getDate(), "11:00:00");

        openList();

        assertEquals("Movement list", ActivityMain.textTitle.getText().toString());
        // In time order, income first; the total is 1500 - 400 = 1100.
        assertEquals(Arrays.asList("pay " + func.formatDouble(1500), "gas " + func.formatDouble(400)), rows());
        assertEquals(func.formatDouble(1100), total());
    }

    @Test
    public void searchOnDetailKeepsMatchingRowsUntilCancelled() {
        writeMonth();
        // "Gas refill" has a capital G, so matching it with "gas" shows that the search ignores
        // case.
        write("Cash", "Fuel", "50", "-", "Gas refill", func.getDate(), "12:00:00");
        openList();

        ActivityMain.actionButtonSearch.performClick();
        ((EditText) activity.findViewById(R.id.editSearch)).setText("gas");
        // setText fires the search box's text watcher; idling lets the filtered list load.
        idle();

        assertEquals(Arrays.asList("gas " + func.formatDouble(400), "Gas refill " + func.formatDouble(50)), rows());
        // Two expenses, so the total is -400 - 50 = -450.
        assertEquals(func.formatDouble(-450), total());

        ActivityMain.imageCancelSearch.performClick();
        idle();
        // Cancelling the search brings back all three of this month's Cash rows.
        assertEquals(3, rows().size());
    }

    @Test
    public void expenseFilterKeepsOnlyExpenses() {
        writeMonth();
        write("Cash", "Food", "100", "-", "lunch", func.getDate(), "13:00:00");
        openList();

        menu(MENU_EXPENSE);

        // Only the expenses remain, and their total 400 + 100 = 500 is shown as a positive number.
        assertEquals(Arrays.asList("gas " + func.formatDouble(400), "lunch " + func.formatDouble(100)), rows());
        assertEquals(func.formatDouble(500), total());
        // The mode stays set in a static field, which is why setUp clears it.
        assertTrue(FragmentMovementList.isFilterModeEnable());
    }

    @Test
    public void editingAnAmountChangesTheMovementAndTheTotal() {
        AccountsBudgetsTest.installLicence(context); // the account choice is a PRO action
        writeMonth();
        openList();

        rowAction(0, ROW_EDIT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText editAmount = (EditText) dialog.findViewById(R.id.editAmount);
        // The edit dialog shows the stored amount 1500 with two decimals.
        assertEquals("1500.00", editAmount.getText().toString());
        assertEquals("pay", ((EditText) dialog.findViewById(R.id.editDetail)).getText().toString());
        // An empty amount is refused and the dialog stays open
        editAmount.setText("");
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();
        assertTrue(dialog.isShowing());
        editAmount.setText("1200");
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();

        // The edited amount is stored as "1200.00", while the untouched gas row keeps the "400" it
        // was written with.
        assertEquals("1200.00", amountOf("pay"));
        assertEquals("400", amountOf("gas"));
        // The new total is 1200 - 400 = 800.
        assertEquals(func.formatDouble(800), total());
        assertEquals("pay " + func.formatDouble(1200), rows().get(0));

        // A new account clears the category; saving without picking one is refused
        rowAction(0, ROW_EDIT);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.spinnerAccount).performClick();
        // The account chooser is its own dialog; dialog still refers to the edit dialog, so the
        // save below is the edit dialog's button.
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void exportAfterAnEditWritesTheEditedList() throws Exception {
        writeMonth();
        openList();
        rowAction(1, ROW_EDIT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editAmount)).setText("450");
        // Row 1 is gas; it appears as row 2 of the exported sheet under the header, so its amount
        // there must be the edited 450.
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();

        menu(MENU_SHARE);

        assertEquals(450, amount(sharedSheet(), 2), 0.001);
    }

    @Test
    public void deletingAMovementRemovesItFromTheListAndTheTotal() {
        writeMonth();
        openList();

        // Deletes gas after the row's popup and the confirm dialog.
        rowAction(1, ROW_DELETE);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonOk).performClick();
        // The delete finishes after the animation_delete_delay resource, so the looper is advanced
        // by exactly that time before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                context.getResources().getInteger(R.integer.animation_delete_delay)));

        // gas is gone from both the database and the list, and the total falls to 1500.
        assertFalse(confirm.isShowing());
        assertNull(amountOf("gas"));
        assertEquals(Arrays.asList("pay " + func.formatDouble(1500)), rows());
        assertEquals(func.formatDouble(1500), total());
    }

    @Test
    public void exportWritesTheListedRowsToASpreadsheet() throws Exception {
        writeMonth();
        openList();

        menu(MENU_SHARE);

        Sheet sheet = sharedSheet();
        // A header row and the two listed rows; the movement from 2000 is not listed, so it is not
        // exported either.
        assertEquals(3, sheet.getRows());
        assertEquals(Arrays.asList("Date", "Time", "Account", "Category", "Detail", "Type"), cells(sheet, 0));
        assertEquals(Arrays.asList(func.getDate(), "08:00:00", "Cash", "Salary", "pay", "Income"), cells(sheet, 1));
        assertEquals(1500, amount(sheet, 1), 0.001);
        assertEquals(Arrays.asList(func.getDate(), "09:00:00", "Cash", "Fuel", "gas", "Expense"), cells(sheet, 2));
        assertEquals(400, amount(sheet, 2), 0.001);
    }

    @Test
    public void exportOfAnEmptyListWritesNothingAndSaysSo() {
        // Only a movement from 2000, so this month's list is empty.
        write("Cash", "Fuel", "99", "-", "old", "15/06/2000", "10:00:00");
        openList();
        assertEquals(0, rows().size());

        menu(MENU_SHARE);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The export stops with the attention message: it writes no temp file and starts no
        // chooser.
        assertEquals(func.getstr(R.string.message_attention_23), text(dialog.getWindow().getDecorView(), R.id.textBody));
        assertEquals(0, temporalFiles().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withFiltersOffEveryMovementIsListedWithItsTotal() {
        writeMonth();
        // Stored before the activity starts, so the list opens with filters off.
        func.getSharedPreferences().edit().putString("filters_list", "no").apply();

        openList();

        // All three movements are listed, and the total is 1500 - 400 - 99 = 1001.
        assertEquals(3, rows().size());
        assertEquals(func.formatDouble(1001), total());
    }
}
