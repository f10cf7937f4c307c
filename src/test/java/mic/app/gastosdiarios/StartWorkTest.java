/*
 * Tests that write rows straight into the app's SQLite tables through Database, run
 * FrequentRecords, VerifyUpdatesOnDatabase or the widget code, and read the rows or widget text
 * back. record saves a frequent record to automaticas, and column reads one column of that
 * record's rows in registros, with the record's title as the key. Expected dates are built
 * relative to today in the stored dd/MM/yyyy form, so the expected lists move with the day the
 * tests run. setUp makes a new Database handle for every test on the current Robolectric
 * application.
 */
package mic.app.gastosdiarios;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.VerifyUpdatesOnDatabase;
import mic.app.gastosdiarios.utils.FrequentRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.widgets.WidgetHandler;
import mic.app.gastosdiarios.widgets.WidgetProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work that the start does besides its screens: the rules by which FrequentRecords writes the
 * schedule (registros) of the frequent records (automaticas), VerifyUpdatesOnDatabase filling the
 * date columns that rows lack, and the balance widget.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWorkTest {

    private Application context;
    private Database database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new Database(context);
    }

    /** Today moved by amount of field, as stored. */
    private static String date(int field, int amount) {
        // Calendar.add carries into higher fields, so a day amount of -20 taken on an early day of
        // the month lands in the previous month, as the stored schedule does.
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        // Locale.US keeps the digits ASCII whatever the default locale is, so the text matches
        // what the app stores.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    /** Start date moved by days, months and years, as stored. */
    private static String from(String start, int days, int months, int years) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(start));
        // Years are added first, then months, then days, so from(start, 15, 0, 0) is plain day
        // arithmetic, and from(start, 0, 1, 0) on a 31st clamps to the next month's last day, as
        // Calendar.add does.
        calendar.add(Calendar.YEAR, years);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    private int record(String title, String type, String period, String start, String repeat,
                       String active) {
        // Id 0 writes a new row; account, category, amount and detail are the same for every
        // record, so only the title tells the rows apart in column.
        database.writeFrequentRecord(0, type, period, start, repeat, "Cash", "Fuel", "30.00",
                "detail", title, active);
        // The new id is returned so a test can rewrite that same row later, as afterReset does
        // with idA.
        return database.getLastId("automaticas");
    }

    private List<String> column(String column, String title) {
        List<String> list = new ArrayList<>();
        // Ordering by fecha_idx gives the rows in date order, whatever order they were inserted
        // in.
        Cursor cursor = database.getSQLiteDatabase().rawQuery("SELECT " + column
                + " FROM registros WHERE titulo = ? ORDER BY fecha_idx", new String[]{title});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    private void moveFirst(String title) {
        // Only the row with the lowest _id for that title is deleted, which in these tests is the
        // first occurrence written; rows of other titles stay.
        database.getSQLiteDatabase().execSQL("DELETE FROM registros WHERE _id = (SELECT MIN(_id)"
                + " FROM registros WHERE titulo = ?)", new Object[]{title});
    }

    @Test
    public void eachPeriodStepsFromThePastStartDateUpToTheRepeatLimit() throws Exception {
        // A start 20 days back puts the first occurrences in the past, and a repeat of "3" caps
        // each record at three rows, except where the year limit cuts in first.
        String start = date(Calendar.DAY_OF_MONTH, -20);
        for (String period : Arrays.asList("Daily", "Weekly", "Biweekly", "Monthly", "Yearly")) {
            record(period, "Expense", period, start, "3", "si");
        }

        new FrequentRecords(context).updateShedule("");

        // Daily steps one day at a time: start, +1 and +2 days, three rows for a repeat of "3".
        assertEquals(Arrays.asList(start, from(start, 1, 0, 0), from(start, 2, 0, 0)), column("fecha", "Daily"));
        assertEquals(Arrays.asList(start, from(start, 7, 0, 0), from(start, 14, 0, 0)), column("fecha", "Weekly"));
        // Half a month: the start day, 15 days later, and the start day of the next month.
        assertEquals(Arrays.asList(start, from(start, 15, 0, 0), from(start, 0, 1, 0)), column("fecha", "Biweekly"));
        assertEquals(Arrays.asList(start, from(start, 0, 1, 0), from(start, 0, 2, 0)), column("fecha", "Monthly"));
        // The third would fall more than a year from today.
        assertEquals(Arrays.asList(start, from(start, 0, 0, 1)), column("fecha", "Yearly"));

        // The Monthly rows must carry the record's account, category, amount and detail, and type
        // "Expense" must become signo "-".
        Cursor cursor = database.getCursor("SELECT * FROM registros WHERE titulo = 'Monthly'");
        cursor.moveToFirst();
        assertEquals("Cash", cursor.getString(cursor.getColumnIndex("cuenta")));
        assertEquals("Fuel", cursor.getString(cursor.getColumnIndex("categoria")));
        assertEquals("30.00", cursor.getString(cursor.getColumnIndex("cantidad")));
        assertEquals("-", cursor.getString(cursor.getColumnIndex("signo")));
        assertEquals("detail", cursor.getString(cursor.getColumnIndex("detalle")));
        cursor.close();
    }

    @Test
    public void infiniteRecordStopsAYearAheadAndInactiveRecordsAreSkipped() {
        // Salary starts today with no end; Off has a past start and the same no-end repeat, but
        // active is "no".
        record("Salary", "Income", "Weekly", date(Calendar.DAY_OF_MONTH, 0), "∞", "si");
        record("Off", "Expense", "Daily", date(Calendar.DAY_OF_MONTH, -5), "∞", "no");

        new FrequentRecords(context).updateShedule("");

        // Today and 52 weeks on: the 53rd week after today is past the year.
        List<String> signs = column("signo", "Salary");
        assertEquals(53, signs.size());
        // Type "Income" must give signo "+" on every occurrence.
        assertTrue(signs.stream().allMatch("+"::equals));
        // The inactive record writes no row at all, even though its start lies in the past.
        assertEquals(0, column("fecha", "Off").size());
    }

    @Test
    public void aSecondRunWritesNoOccurrenceAgainEvenOnceMovedOut() {
        // The count written depends on today's date, so the check compares against the first run's
        // own count rather than a fixed number.
        record("Rent", "Expense", "Monthly", date(Calendar.MONTH, -2), "∞", "si");
        new FrequentRecords(context).updateShedule("");
        int written = column("fecha", "Rent").size();

        // The user moves the oldest occurrence into movimientos, which deletes it from registros.
        moveFirst("Rent");
        new FrequentRecords(context).updateShedule("");

        // Exactly one row fewer shows that the second run neither writes the deleted occurrence
        // again nor duplicates the others.
        assertEquals(written - 1, column("fecha", "Rent").size());
    }

    @Test
    public void afterResetUpdateProgressRebuildsOnlyThePickedRecords() {
        // A start 21 days back with three weekly steps puts all three occurrences (start, +7, +14)
        // in the past, so each record has three rows before the moves and two after.
        String start = date(Calendar.DAY_OF_MONTH, -21);
        int idA = record("A", "Expense", "Weekly", start, "3", "si");
        record("B", "Expense", "Weekly", start, "3", "si");
        new FrequentRecords(context).updateShedule("");
        moveFirst("A");
        moveFirst("B");

        // What FragmentFrequentRecords does when A is edited: save, delete its schedule, rebuild.
        database.writeFrequentRecord(idA, "Expense", "Weekly", start, "3", "Cash", "Fuel",
                "50.00", "detail", "A", "si");
        // Only A's schedule is removed; B keeps its two remaining rows.
        database.delete("registros", "titulo = 'A'");
        FrequentRecords frequentRecords = new FrequentRecords(context);
        frequentRecords.reset();
        frequentRecords.updateProgress("WHERE titulo = 'A'");

        // All three of A's occurrences come back with the edited amount, including the one that
        // was moved out, because its schedule was rebuilt from an empty state.
        assertEquals(Arrays.asList("50.00", "50.00", "50.00"), column("cantidad", "A"));
        assertEquals(2, column("fecha", "B").size());

        // A new record: nothing was deleted and "" picks every record, yet only C is written.
        record("C", "Expense", "Weekly", start, "3", "si");
        frequentRecords = new FrequentRecords(context);
        frequentRecords.reset();
        frequentRecords.updateProgress("");

        // A still has three rows and B still two, so the run over every record restores neither a
        // moved occurrence nor a duplicate.
        assertEquals(3, column("fecha", "A").size());
        assertEquals(2, column("fecha", "B").size());
        assertEquals(3, column("fecha", "C").size());
    }

    @Test
    public void verifyUpdatesFillsTheEmptyDateColumnsInTheBackground() throws Exception {
        // Raw inserts skip Database's write methods, so dia is empty and fecha_idx is left unset
        // for VerifyUpdatesOnDatabase to fill.
        SQLiteDatabase sqLiteDatabase = database.getSQLiteDatabase();
        ContentValues movement = new ContentValues();
        movement.put("cuenta", "Cash");
        movement.put("cantidad", "10");
        movement.put("signo", "-");
        movement.put("fecha", "20/03/2020");
        movement.put("hora", "10:20:30");
        movement.put("dia", "");
        sqLiteDatabase.insert("movimientos", null, movement);
        ContentValues record = new ContentValues();
        record.put("titulo", "Rent");
        record.put("fecha", "05/03/2020");
        sqLiteDatabase.insert("registros", null, record);

        new VerifyUpdatesOnDatabase(context);

        String[] movementDates = null;
        String recordDate = null;
        // Polls up to 100 times at 50 ms, about five seconds, until both values are read; the
        // movement query only matches once fecha_idx is filled.
        for (int i = 0; i < 100 && (movementDates == null || recordDate == null); i++) {
            Thread.sleep(50);
            Cursor cursor = database.getCursor("SELECT dia, semana, quincena, mes, fecha_idx"
                    + " FROM movimientos WHERE fecha_idx IS NOT NULL");
            if (cursor.moveToFirst()) {
                movementDates = new String[]{cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4)};
            }
            cursor.close();
            List<String> dates = column("fecha_idx", "Rent");
            // The first Rent row's fecha_idx stays null until the background work has written it,
            // which keeps the loop going.
            recordDate = dates.get(0);
        }

        Function func = new Function(context);
        // The week comes from Function.getWeek, so this test does not fix that rule; fecha_idx is
        // fecha and hora joined as year, month, day, hour, minute, second.
        assertEquals(Arrays.asList("20", func.getWeek("20/03/2020"), "6", "3", "20200320102030"),
                Arrays.asList(movementDates));
        // The registros row has no hora, so only the date prefix of its fecha_idx is checked.
        assertTrue(recordDate, recordDate.startsWith("20200305"));
    }

    @Test
    public void widgetShowsTheBalanceOfTheCurrentAccount() {
        // Cash nets 100 - 30 = 70; across all accounts it is 100 - 30 - 7 = 63.
        database.writeMovement(0, "Cash", "Fuel", "100", "+", "", "01/03/2020", "10:00:00");
        database.writeMovement(0, "Cash", "Fuel", "30", "-", "", "01/03/2020", "10:00:00");
        database.writeMovement(0, "Bank", "Fuel", "7", "-", "", "01/03/2020", "10:00:00");

        // Placing the widget asks WidgetProvider for its content.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Creating the widget calls WidgetProvider.onUpdate, which reads the current account, here
        // Cash, as the expected text shows.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_balance);
        assertEquals("Cash\nBalance: 70.00", ((TextView) widgets.getViewFor(id)).getText().toString());

        // apply() updates the in-memory preferences at once, so the following getValues reads
        // "All" and sums all of movimientos.
        new Function(context).getSharedPreferences().edit().putString("current_account", "All").apply();
        WidgetHandler widget = new WidgetHandler(context, null);
        // getValues must run before update, because update only shows the fields that getValues
        // sets.
        widget.getValues();
        widget.update();
        assertEquals("All\nBalance: 63.00", ((TextView) widgets.getViewFor(id)).getText().toString());
    }
}
