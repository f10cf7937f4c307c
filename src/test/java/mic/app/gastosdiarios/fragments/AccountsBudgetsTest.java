/*
 * Robolectric tests that start ActivityMain on the database a first start creates, seed rows
 * through Database, open one screen through the drawer list and then drive its forms with clicks
 * and typed text. Each test checks both the shown views and row counts read back by SQL. setUp
 * builds context, func and database; start must run before view or tapDrawer, since it sets
 * activity. The dialog helpers always act on the latest dialog shown, so the order of clicks
 * decides which form they reach, and every action is followed by idling the paused main looper so
 * posted work runs.
 */
package mic.app.gastosdiarios.fragments;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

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
 * The accounts, budgets and frequent records screens, opened from the drawer of ActivityMain on
 * the accounts, categories and budgets that a first start creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AccountsBudgetsTest {

    /**
     * Positions in the drawer list; tapDrawer builds the item view at that position and clicks it,
     * so they must match the adapter's order.
     */
    private static final int DRAWER_ACCOUNTS = 4;
    private static final int DRAWER_BUDGETS = 5;
    private static final int DRAWER_FREQUENT_RECORDS = 11;

    private Application context;
    private Function func;
    private Database database;
    /**
     * Set by start and read by view and tapDrawer, which fail with a NullPointerException before
     * start runs.
     */
    private ActivityMain activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        func = new Function(context);
        database = new Database(context);
        // AsyncTask work then runs on the calling thread inside the click that starts it, so idle
        // only has to drain what that work posts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted before the activity starts, so its start sees the storage permission as already
        // given.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // helpers

    private void installLicence() {
        installLicence(context);
    }

    /**
     * The licence package of the store, signed as the app, in the version the app accepts;
     * ActivityMain's start finds it (AddRecordsTest uses it too).
     */
    public static void installLicence(Application context) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // The app's own package and the licence package get this same array, so their signatures
        // are equal.
        Signature[] signatures = {new Signature("0123456789abcdef")};
        // Edits the installed info of the app itself in place, rather than installing a second
        // copy.
        packageManager.getInternalMutablePackageInfo(context.getPackageName()).signatures = signatures;
        PackageInfo licence = new PackageInfo();
        licence.packageName = "mic.app.gastosdiarios_licencia";
        licence.versionName = "1.5.9";
        licence.signatures = signatures;
        // Installed under its packageName, so a lookup of that name finds it along with its
        // version and signatures.
        packageManager.installPackage(licence);
    }

    private void write(String account, String category, String amount, String sign, String date) {
        // Id 0, an empty detail and a fixed time; the sign decides how the amount counts in
        // balances, e.g. Cash with +500 and -100 shows 400.
        database.writeMovement(0, account, category, amount, sign, "", date, "10:00:00");
    }

    private static String date(Calendar calendar) {
        // Locale.US keeps the digits ASCII whatever the device locale, matching the fecha column
        // as the queries compare it.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    private static Calendar daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over months and years, and a negative count goes back in time.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private void start(int drawerPosition) {
        // setup runs create, start and resume; idling next runs what the start posted before the
        // drawer is tapped.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        tapDrawer(drawerPosition);
    }

    private void tapDrawer(int position) {
        ListView list = (ListView) activity.findViewById(R.id.listSliderMenu);
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // reuse, and the position also stands in as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void idle() {
        // With a paused looper, posted messages wait until this runs them; only those already due
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the delayed list refresh after a delete or a move run. */
    private static void idleFor(int millis) {
        // Advances the clock, so messages posted with a delay up to millis also run, such as the
        // 500 and 800 used below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A view of the screen shown in the frame. */
    private View view(int id) {
        // Throws a NullPointerException if no fragment fills frameContainer yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer)
                .getView().findViewById(id);
    }

    private static String text(View view, int id) {
        // A ClassCastException follows if id names a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // Any kind of dialog counts, so after a nested one opens this returns the nested one, not
        // the form beneath it.
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog, which is then closed. */
    private static String message() {
        Dialog dialog = dialog();
        // Fails the test at once if the click that should warn showed nothing.
        assertTrue(dialog.isShowing());
        String message = text(dialog.getWindow().getDecorView(), R.id.textBody);
        // Dismissing does not make the form beneath the latest dialog again, so tests keep their
        // own reference to a form to go on typing into it.
        dialog.dismiss();
        return message;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        // performClick runs the listener synchronously; idling then runs what it posted, such as
        // showing a dialog.
        view.performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    private static boolean holds(View view, String text) {
        // Whole text only: "Cash" does not match a row reading "Cashbox".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth first through every child, so a text nested in layouts inside the row is still
            // found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown row of the list with a text that is text, or null. */
    private static View row(ListView list, String text) {
        // Only attached children, the rows now shown, are searched; a row scrolled off or deleted
        // gives null, which the deletion checks rely on.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a row as the list does, with the id from the adapter (which moves its cursor there). */
    private static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // Fails if no shown row holds text, since row then is null.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Picks text in the list of the latest dialog (a choice list or the actions of a row). */
    private static void choose(String text) {
        tapRow((ListView) dialog().findViewById(R.id.listView), text);
    }

    /** Moves the selection of the list down with the keys, then presses enter on it. */
    private static void pickWithKeys(ListView list, int downs) {
        list.requestFocus();
        // Runs downs + 1 times: downs presses of DPAD_DOWN, then one ENTER on the selected row.
        for (int i = 0; i <= downs; i++) {
            int key = i < downs ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_ENTER;
            // Each key goes as a down and an up event, and the idle after each lets the list
            // scroll and bind rows that were off screen.
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            idle();
        }
    }

    private int count(String sql, String... args) {
        Cursor cursor = database.getSQLiteDatabase().rawQuery(sql, args);
        // A COUNT(*) query always returns one row, so moveToFirst always finds it.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // accounts

    @Test
    public void accountsAreListedWithBalancesAndTransferMovesTheAmount() {
        String today = func.getDate();
        // Written before start, so the screen reads them when it first loads.
        write("Cash", "Salary", "500", "+", today);
        write("Cash", "Fuel", "100", "-", today);
        write("Savings", "Salary", "50", "+", today);
        start(DRAWER_ACCOUNTS);

        ListView list = (ListView) view(R.id.listAccounts);
        // Cash is 500 - 100 = 400; Savings 50; Credit card has no movements and shows 0, so the
        // total is 450.
        assertEquals(func.formatDouble(400), text(row(list, "Cash"), R.id.textAccount));
        assertEquals(" / Money in hand", text(row(list, "Cash"), R.id.textDetails));
        assertEquals(func.formatDouble(50), text(row(list, "Savings"), R.id.textAccount));
        assertEquals(func.formatDouble(0), text(row(list, "Credit card"), R.id.textAccount));
        assertEquals(func.formatDouble(450), text(view(R.id.relativeLayoutMain), R.id.textTotalBalance));

        click(ActivityMain.actionButtonTransfer);
        Dialog transfer = dialog();
        click(transfer, R.id.spinnerSource);
        choose("Cash");
        click(transfer, R.id.spinnerTarget);
        choose("Savings");
        // More than the balance of Cash, though less than its movements add up to
        type(transfer, R.id.editAmount, "450");
        click(transfer, R.id.buttonSave);
        assertEquals(context.getString(R.string.message_attention_32), message());
        // Still the three seeded movements: the refused transfer wrote nothing.
        assertEquals(3, count("SELECT COUNT(*) FROM movimientos"));

        type(transfer, R.id.editAmount, "150");
        click(transfer, R.id.buttonSave);

        assertFalse(transfer.isShowing());
        // Cash 400 - 150 = 250 and Savings 50 + 150 = 200, so the total stays 450.
        assertEquals(func.formatDouble(250), text(row(list, "Cash"), R.id.textAccount));
        // The refresh binds the rows again, and each still holds one meter.
        assertEquals(1, ((ViewGroup) row(list, "Cash").findViewById(R.id.frameLayout)).getChildCount());
        assertEquals(func.formatDouble(200), text(row(list, "Savings"), R.id.textAccount));
        assertEquals(func.formatDouble(450), text(view(R.id.relativeLayoutMain), R.id.textTotalBalance));
        // The transfer writes two movements of 150 in category Transfer, one for each account.
        assertEquals(2, count("SELECT COUNT(*) FROM movimientos WHERE categoria = ? AND cantidad = ?",
                "Transfer", "150"));
    }

    @Test
    public void withLicenceAnAccountIsAddedListedEditedAndDeleted() {
        installLicence();
        start(DRAWER_ACCOUNTS);

        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        type(edit, R.id.editName, "Bank");
        click(edit, R.id.buttonSave);
        assertFalse(edit.isShowing());
        // Its opening balance, recorded as the add income screen does
        write("Bank", "Salary", "300", "+", func.getDate());
        // Writing straight to the database does not refresh the screen, so opening it again
        // through the drawer reloads the list.
        tapDrawer(DRAWER_ACCOUNTS);
        ListView list = (ListView) view(R.id.listAccounts);
        assertEquals(func.formatDouble(300), text(row(list, "Bank"), R.id.textAccount));

        tapRow(list, "Bank");
        choose(context.getString(R.string.edit));
        edit = dialog();
        // The edit form opens filled with the account's current name.
        assertEquals("Bank", text(edit.getWindow().getDecorView(), R.id.editName));
        // Not to the name of another account
        type(edit, R.id.editName, "Savings");
        click(edit, R.id.buttonSave);
        assertEquals(context.getString(R.string.message_attention_14), message());
        // The refused rename left Savings as its only holder.
        assertEquals(1, count("SELECT COUNT(*) FROM cuentas WHERE cuenta = ?", "Savings"));
        // The name goes back first, so the save below renames nothing.
        type(edit, R.id.editName, "Bank");
        click(edit, R.id.radioExpense);
        ((CheckBox) edit.findViewById(R.id.checkLimitNegative)).setChecked(true);
        type(edit, R.id.editLimitNegative, "500");
        click(edit, R.id.buttonSave);

        // The checkbox is stored as "si" with its amount as typed, and choosing expense sets both
        // tipo and signo.
        assertEquals(1, count("SELECT COUNT(*) FROM cuentas WHERE cuenta = ? AND tipo = ? AND signo = ?"
                + " AND limite_negativo = ? AND maximo_negativo = ?", "Bank", "Expense", "-", "si", "500"));
        assertEquals(1, count("SELECT COUNT(*) FROM cuentas WHERE cuenta = ? AND tipo = ?", "Savings", "Income"));
        // Changing the type does not change the balance of 300 from the movement already written.
        assertEquals(func.formatDouble(300), text(row(list, "Bank"), R.id.textAccount));

        tapRow(list, "Bank");
        choose(context.getString(R.string.delete));
        Dialog delete = dialog();
        // The delete dialog reports the one movement written for Bank before it.
        assertEquals(context.getString(R.string.database_table_1) + " 1",
                text(delete.getWindow().getDecorView(), R.id.textMessage2));
        ((CheckBox) delete.findViewById(R.id.checkDelete)).setChecked(true);
        // With checkDelete ticked, the delete also removes the account's movements, as the counts
        // below show.
        click(delete, R.id.buttonOk);
        idleFor(500);

        assertNull(row(list, "Bank"));
        assertEquals(0, count("SELECT COUNT(*) FROM cuentas WHERE cuenta = ?", "Bank"));
        assertEquals(0, count("SELECT COUNT(*) FROM movimientos WHERE cuenta = ?", "Bank"));
        // Renaming the current account keeps it current under its new name
        tapRow(list, "Cash");
        choose(context.getString(R.string.edit));
        type(dialog(), R.id.editName, "Cashbox");
        click(dialog(), R.id.buttonSave);
        // Cash is the current account after a first start, as the frequent record form shows
        // below.
        assertEquals("Cashbox", func.getCurrentAccount());
    }

    @Test
    public void withoutLicenceTheProActionsOnlyShowTheLicenceDialog() {
        String licence = context.getString(R.string.dialog_license_required);
        start(DRAWER_ACCOUNTS);

        click(ActivityMain.actionButtonAdd);
        assertEquals(licence, message());
        tapRow((ListView) view(R.id.listAccounts), "Cash");
        assertEquals(licence, message());
        // The three accounts of a first start, none added or changed.
        assertEquals(3, count("SELECT COUNT(*) FROM cuentas"));

        tapDrawer(DRAWER_BUDGETS);
        click(ActivityMain.actionButtonAdd);
        assertEquals(licence, message());
        assertEquals(3, count("SELECT COUNT(*) FROM presupuestos"));

        // A frequent record keeps the current account
        tapDrawer(DRAWER_FREQUENT_RECORDS);
        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        View spinnerAccount = edit.findViewById(R.id.spinnerAccount);
        // Disabled, yet performClick runs its listener regardless, and that shows the licence
        // dialog.
        assertFalse(spinnerAccount.isEnabled());
        click(spinnerAccount);
        assertEquals(licence, message());
        assertEquals("Cash", ((TextView) spinnerAccount).getText().toString());
    }

    // budgets

    @Test
    public void budgetOfACategoryShowsWhatWasSpentInTheMonth() {
        installLicence();
        // Spent this month, so it counts against a monthly budget.
        write("Cash", "Drinks", "80", "-", func.getDate());
        // 40 days back is always another month
        write("Cash", "Drinks", "50", "-", date(daysFromToday(-40)));
        start(DRAWER_BUDGETS);

        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        type(edit, R.id.editAmount, "100");
        click(edit, R.id.spinnerCategory);
        choose("Drinks");
        assertEquals("Monthly", text(edit.getWindow().getDecorView(), R.id.spinnerPeriod));
        click(edit, R.id.buttonSave);

        ListView list = (ListView) view(R.id.listBudgets);
        View row = row(list, "Cash");
        // 80 of 100 spent is 80 percent.
        assertEquals(func.formatDouble(80), text(row, R.id.textAmount));
        assertEquals(func.formatDouble(100) + " monthly", text(row, R.id.textBudget));
        assertEquals("Drinks >> " + func.roundDouble(80) + " %", text(row, R.id.textCategory));

        tapRow(list, "Cash");
        choose(context.getString(R.string.edit));
        edit = dialog();
        assertEquals("Drinks", text(edit.getWindow().getDecorView(), R.id.spinnerCategory));
        type(edit, R.id.editAmount, "160");
        click(edit, R.id.buttonSave);

        row = row(list, "Cash");
        assertEquals(func.formatDouble(160) + " monthly", text(row, R.id.textBudget));
        // The same 80 against 160 is 50 percent; the 50 from the earlier month is never counted.
        assertEquals("Drinks >> " + func.roundDouble(50) + " %", text(row, R.id.textCategory));
        // Editing this budget left the Loan budget of a first start in place.
        assertEquals(1, count("SELECT COUNT(*) FROM presupuestos WHERE categoria = ?", "Loan"));

        // A budget of another account offers that account's categories: Savings has none yet
        click(ActivityMain.actionButtonAdd);
        edit = dialog();
        click(edit, R.id.spinnerAccount);
        choose("Savings");
        click(edit, R.id.spinnerCategory);
        // The category list of an account without categories holds a single entry.
        assertEquals(1, ((ListView) dialog().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void withLicenceARowPickedWithTheKeysOpensForEditing() {
        installLicence();
        // More rows than the screen shows, so moving down to row 25 binds rows below it
        for (int i = 10; i < 40; i++) {
            // Two-digit numbers make the names sort as text in the same order as i, so Cat10
            // through Cat39 run in order.
            database.writeBudget(0, "Cash", "Cat" + i, 4, 0.0, 100 + i, "", "", false);
            database.writeFrequentRecord(0, "Expense", "Monthly", func.getDate(), "1", "Cash", "Fuel", "5", "",
                    "Record " + i, "no");
            // Thirty accounts on top of the three from a first start, enough to run past what the
            // screen shows.
            database.writeAccount(0, "Acc" + i, "Income", "", "+", "cash", "0", "0", "0", "no", "", "no", "");
        }
        start(DRAWER_BUDGETS);

        // Budgets and accounts are listed by name, Cat10 and Acc10 first; records by _id
        pickWithKeys((ListView) view(R.id.listBudgets), 25);
        choose(context.getString(R.string.edit));
        // Cat10 sits at row 0, so 25 moves down reach Cat35.
        assertEquals("Cat35", text(dialog().getWindow().getDecorView(), R.id.spinnerCategory));
        dialog().dismiss();

        tapDrawer(DRAWER_FREQUENT_RECORDS);
        pickWithKeys((ListView) view(R.id.listOperaciones), 25);
        choose(context.getString(R.string.edit));
        // Records were written in order of i and a first start makes none, so Record 35 is the
        // 26th by _id.
        assertEquals("Record 35", text(dialog().getWindow().getDecorView(), R.id.titleDialog));
        dialog().dismiss();

        tapDrawer(DRAWER_ACCOUNTS);
        pickWithKeys((ListView) view(R.id.listAccounts), 25);
        choose(context.getString(R.string.edit));
        assertEquals("Acc35", text(dialog().getWindow().getDecorView(), R.id.editName));
    }

    // frequent records

    @Test
    public void frequentRecordIsListedScheduledAndAnOccurrenceMovedToMovements() {
        // Three days ahead, so no occurrence falls due today or earlier.
        Calendar start = daysFromToday(3);
        start(DRAWER_FREQUENT_RECORDS);

        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        type(edit, R.id.editAmount, "25");
        ((Switch) edit.findViewById(R.id.switchOnOff)).setChecked(true);
        click(edit, R.id.spinnerStartDate);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar.MONTH counts from 0, as updateDate expects.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(edit, R.id.spinnerPeriod);
        choose("Weekly");
        click(edit, R.id.spinnerRepeat);
        choose("3");
        click(edit, R.id.buttonSave);

        // Highway was never chosen, so the form starts on that category.
        View row = row((ListView) view(R.id.listOperaciones), "Highway");
        assertEquals("Weekly x 3", text(row, R.id.textPeriod));
        assertEquals(context.getString(R.string.add_start) + " " + func.getDateToDisplay(date(start)),
                text(row, R.id.textStartDate));
        assertEquals(func.formatDouble(25), text(row, R.id.textAmount));

        click(ActivityMain.actionButtonSheduled);
        ListView schedule = (ListView) dialog().findViewById(R.id.listShedule);
        // Weekly x 3 gives the start date, then plus 7 and plus 14 days.
        assertEquals(3, schedule.getAdapter().getCount());
        for (int week = 0; week < 3; week++) {
            Calendar occurrence = (Calendar) start.clone();
            occurrence.add(Calendar.DAY_OF_MONTH, 7 * week);
            assertTrue(row(schedule, func.getDateToDisplay(date(occurrence))) != null);
        }

        tapRow(schedule, func.getDateToDisplay(date(start)));
        choose(context.getString(R.string.title_activity_movement_list));
        click(dialog(), R.id.buttonOk);
        // Moving waits on a delayed refresh, so the clock advances past it.
        idleFor(800);

        // The moved occurrence leaves the schedule, leaving two of the three.
        assertEquals(2, schedule.getAdapter().getCount());
        assertEquals(1, count("SELECT COUNT(*) FROM movimientos WHERE cuenta = ? AND categoria = ?"
                + " AND cantidad = ? AND signo = ? AND fecha = ?", "Cash", "Highway", "25.00", "-", date(start)));
        // The occurrence moved to the movements is gone from registros.
        assertEquals(0, count("SELECT COUNT(*) FROM registros WHERE fecha = ?", date(start)));

        // deleting the record takes its schedule with it
        tapRow((ListView) view(R.id.listOperaciones), "Highway");
        choose(context.getString(R.string.delete));
        click(dialog(), R.id.buttonOk);
        // Deleting the record removes its row from automaticas along with every scheduled
        // occurrence in registros.
        assertEquals(0, count("SELECT COUNT(*) FROM automaticas WHERE categoria = ?", "Highway"));
        assertEquals(0, count("SELECT COUNT(*) FROM registros WHERE categoria = ?", "Highway"));
    }

    @Test
    public void withLicenceAFrequentRecordOffersTheCategoriesOfItsChosenAccount() {
        installLicence();
        start(DRAWER_FREQUENT_RECORDS);

        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        type(edit, R.id.editAmount, "25");
        click(edit, R.id.spinnerAccount);
        choose("Savings");
        // Savings has no categories yet: its list offers to create them
        click(edit, R.id.spinnerCategory);
        // Accepting the offer gives Savings categories, so the list opened next holds Drinks.
        click(dialog(), R.id.buttonOk);
        click(edit, R.id.spinnerCategory);
        choose("Drinks");
        click(edit, R.id.buttonSave);

        // Saved under the chosen account with a category from that account's own list.
        assertEquals(1, count("SELECT COUNT(*) FROM automaticas WHERE cuenta = ? AND categoria = ?", "Savings", "Drinks"));
    }

    // checks of the forms

    @Test
    public void formsWithAnEmptyOrUsedNameOrNoAmountOrCategorySaveNothing() {
        installLicence();
        start(DRAWER_ACCOUNTS);

        // Account: no name, then a name already used, then a name with an apostrophe
        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        // Save stays disabled until a name is typed.
        assertFalse(edit.findViewById(R.id.buttonSave).isEnabled());
        type(edit, R.id.editName, "Cash");
        click(edit, R.id.buttonSave);
        assertEquals(context.getString(R.string.message_attention_14), message());
        // Cash keeps a single row, so the used name was refused.
        assertEquals(1, count("SELECT COUNT(*) FROM cuentas WHERE cuenta = ?", "Cash"));
        type(edit, R.id.editName, "Bob's");
        click(edit, R.id.buttonSave);
        // A name with an apostrophe is refused with its own warning.
        assertEquals(context.getString(R.string.message_attention_27), message());

        // Transfer: no amount, then no source account
        click(ActivityMain.actionButtonTransfer);
        Dialog transfer = dialog();
        assertFalse(transfer.findViewById(R.id.buttonSave).isEnabled());
        type(transfer, R.id.editAmount, "10");
        click(transfer, R.id.buttonSave);
        // An amount with no source account chosen is refused, and no movement exists in this test.
        assertEquals(context.getString(R.string.message_attention_16), message());
        assertEquals(0, count("SELECT COUNT(*) FROM movimientos"));

        // Budget: a zero amount, then no category
        tapDrawer(DRAWER_BUDGETS);
        click(ActivityMain.actionButtonAdd);
        edit = dialog();
        click(edit, R.id.spinnerCategory);
        choose("Drinks");
        type(edit, R.id.editAmount, "0");
        click(edit, R.id.buttonSave);
        // A zero amount is refused even with a category chosen.
        assertEquals(context.getString(R.string.message_attention_01), message());
        click(ActivityMain.actionButtonAdd);
        // A new form opens here, so the latest dialog is that form, not the dismissed warning.
        type(dialog(), R.id.editAmount, "50");
        click(dialog(), R.id.buttonSave);
        assertEquals(context.getString(R.string.message_attention_33), message());
        // Still only the three budgets of a first start.
        assertEquals(3, count("SELECT COUNT(*) FROM presupuestos"));

        // Frequent record: no amount, then a type changed without choosing its category
        tapDrawer(DRAWER_FREQUENT_RECORDS);
        click(ActivityMain.actionButtonAdd);
        edit = dialog();
        assertFalse(edit.findViewById(R.id.buttonSave).isEnabled());
        type(edit, R.id.editAmount, "25");
        // Switches the record's type, which leaves it without a category of that type.
        click(edit, R.id.imageButtonPlus);
        click(edit, R.id.buttonSave);
        assertEquals(context.getString(R.string.message_attention_02), message());
        // Nothing was saved to automaticas.
        assertEquals(0, count("SELECT COUNT(*) FROM automaticas"));
    }
}
