package mic.app.gastosdiarios.files;

import android.content.Context;
import android.database.Cursor;

/**
 * Fills, in the background, the date columns derived from fecha that movements and scheduled
 * records may lack, e.g. after a backup of an older version was restored.
 */
public class VerifyUpdatesOnDatabase {

    private Database database;

    public VerifyUpdatesOnDatabase(Context context) {
        database = new Database(context);

        new Thread(new Runnable() {
            public void run() {
                // Both updates rewrite every row of their table, so they run only when a row
                // needs it. 'year' is left out: updateMovementDates does not derive it.
                if (isAnyEmpty("movimientos", "dia", "semana", "quincena", "mes", "fecha_idx")) {
                    database.updateMovementDates();
                }

                if (isAnyEmpty("registros", "fecha_idx")) {
                    database.updateRecordDates();
                }
            }
        }).start();
    }

    private boolean isAnyEmpty(String table, String... columns) {
        StringBuilder where = new StringBuilder();

        for (String column : columns) {
            if (where.length() > 0) {
                where.append(" OR ");
            }
            where.append(column).append(" IS NULL OR ").append(column).append(" = ''");
        }

        Cursor cursor = database.getCursor("SELECT _id FROM " + table + " WHERE " + where + " LIMIT 1");
        boolean isEmpty = cursor.moveToFirst();
        cursor.close();

        return isEmpty;
    }
}
