/*
 * Robolectric tests that drive the add-expense, add-income, transfer and category-editor screens
 * through their own views and list dialogs, then read back what they wrote from the database.
 * Before each test a fresh Database is seeded. start builds the activity and idles the main
 * looper. fillForm or typeTransfer pick values by opening each spinner's dialog and clicking the
 * matching row, and then the activity's static save button is clicked. Results are checked as
 * '|'-joined movimientos rows in insertion order, the latest toast, or the latest dialog. Every
 * helper reads ShadowDialog.getLatestDialog, so the click that opens a dialog must come right
 * before the lookup.
 */
package mic.app.gastosdiarios.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.AccountsBudgetsTest;
import mic.app.gastosdiarios.rows.RowImageText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add screens (expense, income, transfer) and the category editor they open, started as the
 * app starts them and read back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecordsTest {

    /**
     * Opened per test in seedDatabase and read by movements and query; the assertions expect the
     * rows the activities save to show up through it.
     */
    private Database database;

    @Before
    public void seedDatabase() {
        // As ActivityMain.openDatabase seeds a new database: categories for Cash only, and the
        // accounts Cash, Credit card and Savings.
        database = new Database(RuntimeEnvironment.getApplication());
        database.createBudgets();
        database.createCategories("Cash");
        database.createAccounts(true);
        database.createCardviews();
    }

    @Test
    public void expenseIsSavedWithMinusSign() {
        Activity activity = start(ActivityAddExpense.class).get();

        fillForm(activity, "12.5", "Cash", "Fun", "Cinema");
        // The save button is a static field of the activity, so it is the one belonging to the
        // activity built just above.
        ActivityAddExpense.actionButtonSave.performClick();

        // The typed "12.5" is stored with two decimals as "12.50", and the date comes from
        // pickDate.
        assertEquals(Arrays.asList("Cash|Fun|12.50|-|Cinema|15/03/2024"), movements());
    }

    @Test
    public void withLicenceAnExpenseWarnsOnlyPastTheLimitOfTheChosenAccount() {
        AccountsBudgetsTest.installLicence(RuntimeEnvironment.getApplication());
        // ActivityMain is set up after the licence package is installed so that its start-up check
        // can record the licence; DatabaseTest shows that isPRO does not look at the installed
        // package itself.
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Credit card may owe up to 200; it holds 300 paid in less 100 spent
        database.getSQLiteDatabase().execSQL("UPDATE cuentas SET limite_negativo = 'si', maximo_negativo = 200"
                + " WHERE cuenta = 'Credit card'");
        // Seeding gave categories to Cash only, so Credit card needs its own rows before Fun can
        // be chosen for it.
        database.createCategories("Credit card");
        database.writeMovement(0, "Credit card", "Salary", "300", "+", "", "01/03/2024", "");
        database.writeMovement(0, "Credit card", "Fun", "100", "-", "", "02/03/2024", "");
        Activity activity = start(ActivityAddExpense.class).get();

        // It owes nothing after 60
        fillForm(activity, "60", "Credit card", "Fun", "Cinema");
        ActivityAddExpense.actionButtonSave.performClick();
        // 300 - 100 - 60 = 140 stays above zero, so the latest dialog is a list or date dialog
        // that has already closed, not a warning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Lets the save's animation end; per start, a second save would wait for it otherwise.
        idle();
        // 400 more make it owe 260
        fillForm(activity, "400", "Credit card", "Fun", "Cinema");
        ActivityAddExpense.actionButtonSave.performClick();
        // 140 - 400 = -260 goes past the 200 allowed, so the warning dialog is left open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textBody)).getText().toString()
                .startsWith(activity.getString(R.string.message_attention_26)));
    }

    @Test
    public void incomeIsSavedWithPlusSignAfterCreatingTheAccountsCategories() {
        Activity activity = start(ActivityAddIncome.class).get();

        // Savings has no categories yet: its list offers the default ones instead.
        chooseFromList(activity, R.id.spinnerAccount, "Savings");
        activity.findViewById(R.id.spinnerCategory).performClick();
        // Confirming this dialog creates Savings' categories, which is why Salary can be chosen
        // next.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        fillForm(activity, "800", "Savings", "Salary", "May");
        ActivityAddIncome.actionButtonSave.performClick();

        // Income is stored with a '+' sign, and 800 is stored as "800.00".
        assertEquals(Arrays.asList("Savings|Salary|800.00|+|May|15/03/2024"), movements());
    }

    @Test
    public void transferMovesTheAmountFromOneAccountToTheOther() {
        // Turned once: the kept fragment makes its view again
        Activity activity = start(ActivityTransfer.class).recreate().get();
        // After the recreate, this lets the new instance's start animation finish before anything
        // is saved.
        idle();

        typeTransfer(activity, "30", "Credit card", "Savings");
        ActivityTransfer.actionButtonSave.performClick();
        // The save fades its texts on the screen shown
        assertEquals("30", ((TextView) activity.findViewById(R.id.textEffectAmount)).getText().toString());

        // The transfer writes the source row first with '-' and the target row second with '+',
        // both under Transfer, and keeps the amount as typed ("30", not "30.00").
        assertEquals(Arrays.asList("Credit card|Transfer|30|-", "Savings|Transfer|30|+"),
                query("SELECT cuenta, categoria, cantidad, signo FROM movimientos ORDER BY _id"));
    }

    @Test
    public void categoryAddedAndRenamedInTheEditorShowsInTheAddList() {
        database.writeMovement(0, "Cash", "Vet", "20", "-", "", "01/03/2024", "");
        ActivityController<ActivityAddExpense> add = start(ActivityAddExpense.class);
        ActivityAddExpense.actionButtonAddCategories.performClick();
        // Robolectric only records started activities, so the editor is built below from this
        // intent.
        Intent intent = shadowOf(add.get()).getNextStartedActivity();
        assertEquals(ActivityEditCategories.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the add screen mimics it going to the background while the editor
        // is in front.
        add.pause().stop();

        Activity editor = Robolectric.buildActivity(ActivityEditCategories.class, intent).setup().get();
        editor.findViewById(R.id.actionButtonAdd).performClick();
        // Vet already appears in a Cash movement but not yet in the category table.
        saveCategoryDialog("Vet");

        renameCategory(editor, "Vet", "Vet bills");
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        // Restarting and resuming is what has to refresh the category list, so the renamed entry
        // shows on the next open.
        add.restart().resume();
        add.get().findViewById(R.id.spinnerCategory).performClick();
        // This category dialog may be backed by a cursor; listTexts reads both kinds of adapter.
        List<String> shown = listTexts((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView));
        assertTrue(shown.contains("Vet bills"));
        assertFalse(shown.contains("Vet"));
        // The account's records follow the rename
        assertEquals(Arrays.asList("Cash|Vet bills|20|-||01/03/2024"), movements());
    }

    @Test
    public void emptyAmountSavesNothing() {
        Activity activity = start(ActivityAddExpense.class).get();

        fillForm(activity, "", "Cash", "Fun", "Cinema");
        ActivityAddExpense.actionButtonSave.performClick();

        assertTrue(movements().isEmpty());
        // Nothing is written, and message_attention_01 is shown as a toast.
        assertEquals(activity.getString(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferFromAnAccountToItselfSavesNothing() {
        Activity activity = start(ActivityTransfer.class).get();

        typeTransfer(activity, "30", "Cash", "Cash");
        ActivityTransfer.actionButtonSave.performClick();

        assertTrue(movements().isEmpty());
        // Source and target are the same account, so message_attention_18 is shown and no row is
        // written.
        assertEquals(activity.getString(R.string.message_attention_18), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferBeyondTheBalanceOfAnIncomeAccountSavesNothing() {
        // Cash holds 100 - 30 + 45.50 = 115.50; the outgoing transfer counts against it.
        database.writeMovement(0, "Cash", "Salary", "100", "+", "", "01/03/2024", "");
        database.writeMovement(0, "Cash", "Transfer", "30", "-", "", "02/03/2024", "");
        database.writeMovement(0, "Cash", "Transfer", "45.50", "+", "", "03/03/2024", "");
        Activity activity = start(ActivityTransfer.class).get();

        typeTransfer(activity, "150", "Cash", "Savings");
        ActivityTransfer.actionButtonSave.performClick();

        // Only the three seeded rows remain: 150 is more than the 115.50 held, and
        // message_attention_32 is shown.
        assertEquals(3, movements().size());
        assertEquals(activity.getString(R.string.message_attention_32), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarBackReturnsToTheCallerWithTheBackSlide() {
        Activity activity = start(ActivityAddIncome.class).get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // The toolbar's up button has no id, so it is found as the ImageButton child whose
        // drawable is the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }

        assertTrue(activity.isFinishing());
        // Finishing sets right_in as the enter animation for the screen returned to.
        assertEquals(R.anim.right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    /*
     * helpers
     */

    private <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        // setup runs create, start and resume. The controller is returned so that tests can pause,
        // stop, restart or recreate the activity.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        // The forms play their save animation once at start; saving waits for its end.
        idle();
        return controller;
    }

    private static void idle() {
        // Moves the main looper's clock on by one second and runs everything due in that time. The
        // tests rely on this covering the start animation, the dialog closes and the save effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types an expense or income form, dated 15 March 2024. */
    private static void fillForm(Activity activity, String amount, String account, String category, String detail) {
        ((EditText) activity.findViewById(R.id.editAmount)).setText(amount);
        chooseFromList(activity, R.id.spinnerAccount, account);
        // The account is chosen first because the category list offered is that account's list.
        chooseFromList(activity, R.id.spinnerCategory, category);
        ((EditText) activity.findViewById(R.id.editDetail)).setText(detail);
        pickDate(activity);
    }

    private static void typeTransfer(Activity activity, String amount, String source, String target) {
        ((EditText) activity.findViewById(R.id.editAmount)).setText(amount);
        chooseFromList(activity, R.id.spinnerSource, source);
        chooseFromList(activity, R.id.spinnerTarget, target);
        pickDate(activity);
    }

    private static void pickDate(Activity activity) {
        activity.findViewById(R.id.textDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero here, so 2 is March, which gives the 15/03/2024 the assertions
        // expect.
        picker.updateDate(2024, 2, 15);
        // The date is only applied when the positive button is pressed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void chooseFromList(Activity activity, int spinnerId, String text) {
        activity.findViewById(spinnerId).performClick();
        clickListItem(text);
    }

    private static void clickListItem(String text) {
        // All the list dialogs use R.id.listView, so the latest dialog must be the one the spinner
        // click just opened.
        ListView listView = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        int position = positionOf(listView, text);
        // performItemClick needs a row view, so one is built from the adapter. The position is
        // also passed as the id, whereas renameCategory passes the adapter's own item id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        // Lets the dialog close and any work posted by the click listener run.
        idle();
    }

    /** Name typed into the category dialog (dialog_edit_category) and saved. */
    private static void saveCategoryDialog(String name) {
        // Must be called right after the click that opens the category dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editCategory)).setText(name);
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    /** The editor's row of the category tapped, Edit chosen and the new name saved. */
    private static void renameCategory(Activity editor, String name, String newName) {
        ListView listCategories = (ListView) editor.findViewById(R.id.listCategorias);
        // Takes the first row with that name; in the all-accounts test this is Cash's row.
        int position = positionOf(listCategories, name);
        listCategories.performItemClick(listCategories.getAdapter().getView(position, null, listCategories),
                position, listCategories.getAdapter().getItemId(position));
        // Tapping the row opens an options list, from which Edit opens the category dialog again
        // with the row loaded.
        clickListItem("Edit");
        saveCategoryDialog(newName);
    }

    private static int positionOf(ListView listView, String text) {
        int position = listTexts(listView).indexOf(text);
        // Fails when the text is missing, and the message lists every row text to help find the
        // cause.
        assertTrue(text + " in " + listTexts(listView), position >= 0);
        return position;
    }

    /** Texts of the rows: RowImageText items, or the categoria column of a cursor. */
    private static List<String> listTexts(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A CursorAdapter's getItem returns its cursor moved to row i, so the categoria column
            // is read at that row. Any other adapter must hold RowImageText items, or the cast
            // throws.
            texts.add(item instanceof Cursor
                    ? ((Cursor) item).getString(((Cursor) item).getColumnIndex("categoria"))
                    : ((RowImageText) item).getText());
        }
        return texts;
    }

    private List<String> movements() {
        // Columns come out as cuenta|categoria|cantidad|signo|detalle|fecha. An empty detalle
        // shows as two bars side by side, and ORDER BY _id keeps the insertion order.
        return query("SELECT cuenta, categoria, cantidad, signo, detalle, fecha FROM movimientos ORDER BY _id");
    }

    private List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = database.getCursor(sql);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder(cursor.getString(0));
            // Each later column is added after a '|'; a null value there is written as the text
            // null.
            for (int i = 1; i < cursor.getColumnCount(); i++) row.append('|').append(cursor.getString(i));
            rows.add(row.toString());
        }
        // Closed once every row has been read, so that no cursor stays open against the database.
        cursor.close();
        return rows;
    }

    @Test
    public void categoryAddedAndRenamedInTheEditorForAllAccountsReachesEachAccountOnce() {
        // Before the editor runs, Vet exists only for Savings and has one Savings movement.
        database.writeCategory(0, "Vet", "symbol_10", "-", "Savings", "no");
        database.writeMovement(0, "Savings", "Vet", "20", "-", "", "01/03/2024", "");
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("account_name", "All").putString("fragment_add_sign", "-").apply();
        Activity editor = Robolectric.buildActivity(ActivityEditCategories.class).setup().get();

        editor.findViewById(R.id.actionButtonAdd).performClick();
        saveCategoryDialog("Vet");
        // Saving under All adds Vet to Cash and Credit card, while Savings keeps its single row,
        // so each account holds it once.
        assertEquals(Arrays.asList("Cash", "Credit card", "Savings"),
                query("SELECT cuenta FROM categorias WHERE categoria = 'Vet' ORDER BY cuenta"));

        // Cash's row, the first listed, renamed: every account's rows and records follow
        renameCategory(editor, "Vet", "Vet bills");
        // Renaming one row renames all three accounts' rows, and the Savings movement follows the
        // new name.
        assertEquals(3, query("SELECT cuenta FROM categorias WHERE categoria = 'Vet bills'").size());
        assertEquals(Arrays.asList("Savings|Vet bills|20|-||01/03/2024"), movements());
    }
}
