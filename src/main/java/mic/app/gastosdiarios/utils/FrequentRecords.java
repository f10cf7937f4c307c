package mic.app.gastosdiarios.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

/**
 * Writes the occurrences of the frequent records (automaticas) into the schedule (registros),
 * where the agenda and the projections read them and from where the user moves each one into
 * movimientos. An active record gets its occurrences from fecha_inicio on, one a period, up to a
 * year from today and at most 'repetir' of them (the infinite symbol has no limit). How many have
 * been written is kept in the record's 'regla' column, so an occurrence that the user has moved
 * or deleted is not written again.
 */
public class FrequentRecords {

    // The form in which Function.getDate stores dates.
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final int HORIZON_YEARS = 1;

    // Positions in R.array.periods.
    private static final int DAILY = 0;
    private static final int WEEKLY = 1;
    private static final int BIWEEKLY = 2;
    private static final int MONTHLY = 3;
    private static final int YEARLY = 4;

    private Database database;
    private Function func;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    private boolean isReset = false;

    public FrequentRecords(Context context) {
        func = new Function(context);
        database = new Database(context);
    }

    /**
     * Writes the occurrences that have come within the horizon since the last run. where is ""
     * for every record, or a "WHERE ..." clause on automaticas.
     */
    public void updateShedule(String where) {
        writeShedule(where, false);
    }

    /**
     * Called once the schedule of the records that the next updateProgress picks has been
     * deleted: those records are then written again from their first occurrence.
     */
    public void reset() {
        isReset = true;
    }

    /**
     * Brings the schedule of the records that where picks up to date, after reset() from their
     * first occurrence. "" (a new record, whose schedule nothing has deleted) restarts no record,
     * so the others keep their progress and only the new one is written.
     */
    public void updateProgress(String where) {
        writeShedule(where, isReset && !where.isEmpty());
        isReset = false;
    }

    private void writeShedule(String where, boolean fromStart) {
        String income = func.getstr(R.string.income);
        String infinite = func.getstr(R.string.infinite_symbol);
        List<String> periods = func.getListFromResource(R.array.periods);
        Calendar horizon = parseDate(func.getDate());
        horizon.add(Calendar.YEAR, HORIZON_YEARS);

        SQLiteDatabase sqLiteDatabase = database.getSQLiteDatabase();
        Cursor cursor = database.getCursor("SELECT * FROM automaticas " + where);

        // One transaction for all the inserts: a daily record adds a year of rows at once.
        sqLiteDatabase.beginTransaction();
        try {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int written = fromStart ? 0 : func.strToInt(getText(cursor, "regla"));
                    int count = written;
                    int period = periods.indexOf(getText(cursor, "periodo"));
                    Calendar start = parseDate(getText(cursor, "fecha_inicio"));

                    // A period stored under another language matches no position and is skipped.
                    if (getText(cursor, "activo").equals("si") && period != -1 && start != null) {
                        String repeat = getText(cursor, "repetir");
                        int limit = repeat.equals(infinite) ? Integer.MAX_VALUE : func.strToInt(repeat);
                        String sign = getText(cursor, "tipo").equals(income) ? "+" : "-";

                        while (count < limit) {
                            Calendar date = getOccurrence(start, period, count);

                            if (date.after(horizon)) {
                                break;
                            }

                            database.writeRecord(0, getText(cursor, "cuenta"), getText(cursor, "titulo"),
                                    getText(cursor, "categoria"), getText(cursor, "cantidad"), sign,
                                    getText(cursor, "detalle"), dateFormat.format(date.getTime()));
                            count++;
                        }
                    }

                    if (fromStart || count != written) {
                        ContentValues values = new ContentValues();
                        values.put("regla", String.valueOf(count));
                        sqLiteDatabase.update("automaticas", values, "_id = ?",
                                new String[]{String.valueOf(id)});
                    }
                } while (cursor.moveToNext());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
            cursor.close();
        }
    }

    /**
     * Each occurrence is counted from the start date, not from the one before, so a monthly
     * record from the 31st falls on the last day of shorter months and on the 31st again after.
     * Biweekly is half a month, as the fortnights of Function.getBiweek: every other occurrence
     * falls 15 days after a monthly one.
     */
    private Calendar getOccurrence(Calendar start, int period, int number) {
        Calendar date = (Calendar) start.clone();

        switch (period) {
            case DAILY:
                date.add(Calendar.DAY_OF_MONTH, number);
                break;
            case WEEKLY:
                date.add(Calendar.DAY_OF_MONTH, 7 * number);
                break;
            case BIWEEKLY:
                date.add(Calendar.MONTH, number / 2);
                date.add(Calendar.DAY_OF_MONTH, (number % 2) * 15);
                break;
            case MONTHLY:
                date.add(Calendar.MONTH, number);
                break;
            case YEARLY:
                date.add(Calendar.YEAR, number);
                break;
        }

        return date;
    }

    private Calendar parseDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private String getText(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
