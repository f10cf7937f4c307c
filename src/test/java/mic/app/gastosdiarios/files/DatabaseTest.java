/*
 * Robolectric tests, run with US English resources, covering several areas. They check what
 * start-up seeding writes and the date columns writeMovement derives. They cover backup listing,
 * cleaning and restore through FileManager, and the upgrade of an older-schema file when Database
 * opens it. They also test Function's date, account-filter, time-format and licence helpers. Each
 * test gets a fresh Context, Database and Function, and seed repeats the app's seeding only where
 * tables are empty. count and value read the first column of the first row of a query.
 */
package mic.app.gastosdiarios.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.Function;

import static org.robolectric.Shadows.shadowOf;

/**
 * The database as the app seeds and fills it, its backups, and the date and account rules of
 * Function that the queries of the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DatabaseTest {

    private Context context;
    private Database database;
    private Function func;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new Database(context);
        // Reads the same application's resources and shared preferences as the Database does.
        func = new Function(context);
    }

    // the seeding of ActivityMain.openDatabase on a new database
    private void seed() {
        // Guarded by emptiness checks, so calling seed twice adds no duplicate rows; cardviews has
        // a guard of its own.
        if (database.isEmpty("categorias")) {
            database.createBudgets();
            // The Cash name comes from resources, and the en-rUS qualifier fixes which string it
            // is.
            database.createCategories(func.getstr(R.string.cash));
            database.createAccounts(true);
        }
        if (database.isEmpty("cardviews")) {
            database.createCardviews();
        }
    }

    private int count(String sql, String... args) {
        // The args are bound to the ? placeholders in order; a COUNT query always returns one row
        // for moveToFirst.
        Cursor cursor = database.getSQLiteDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private String value(String column, String where) {
        // The where text is pasted into the SQL, and only the first matching row is read.
        Cursor cursor = database.getCursor("SELECT " + column + " FROM movimientos WHERE " + where);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void newDatabaseHoldsTheDefaultData() {
        seed();
        String cash = func.getstr(R.string.cash);

        // A seeded Cash account holds 16 expense and 3 income categories.
        assertEquals(16, count("SELECT COUNT(*) FROM categorias WHERE cuenta = ? AND signo = '-'", cash));
        assertEquals(3, count("SELECT COUNT(*) FROM categorias WHERE cuenta = ? AND signo = '+'", cash));
        // The sixth default expense category carries the vehicles_13 icon.
        assertEquals(1, count("SELECT COUNT(*) FROM categorias WHERE categoria = ? AND icono = 'vehicles_13'",
                context.getResources().getStringArray(R.array.categories_expense)[5]));
        assertEquals(3, database.getAccounts().size());
        assertTrue(database.getAccounts().contains(cash));
        // The three default budgets belong to the All account rather than to a single account.
        assertEquals(3, count("SELECT COUNT(*) FROM presupuestos WHERE cuenta = ?", func.getstr(R.string.all)));
        assertEquals(7, count("SELECT COUNT(*) FROM cardviews"));
        // The seven cardviews each have their own id_card.
        assertEquals(7, count("SELECT COUNT(DISTINCT id_card) FROM cardviews"));
        assertEquals(0, count("SELECT COUNT(*) FROM movimientos"));
    }

    @Test
    public void writeMovementStoresTheColumnsDerivedFromTheDate() {
        database.writeMovement(0, "Cash", "Fuel", "12.50", "-", "", "31/12/2024", "23:59:58");

        // fecha_idx is yyyyMMddHHmmss. 31 December is counted as week 53, and since the day is
        // after the 15th its half-month is 12 × 2 = 24.
        assertEquals("20241231235958", value("fecha_idx", "_id = 1"));
        assertEquals("31", value("dia", "_id = 1"));
        assertEquals("53", value("semana", "_id = 1"));
        assertEquals("24", value("quincena", "_id = 1"));
        assertEquals("12", value("mes", "_id = 1"));
        assertEquals("2024", value("year", "_id = 1"));

        // the screens query the month as String.valueOf of its number
        database.writeMovement(0, "Cash", "Fuel", "3", "-", "", "05/03/2025", "08:00:00");
        // Day and month are stored without leading zeros, so 05/03/2025 is found with dia "5" and
        // mes "3".
        assertEquals(1, count("SELECT COUNT(*) FROM movimientos WHERE mes = ? AND year = ? AND dia = ?",
                String.valueOf(3), "2025", "5"));
    }

    @Test
    public void backupIsListedAndRestoreBringsItsRowsBack() {
        seed();
        database.writeMovement(0, "Cash", "Fuel", "40", "-", "kept", "02/01/2025", "10:00:00");
        FileManager fileManager = new FileManager(context, null);

        fileManager.createAutomaticBackup();
        List<RowFileBackup> list = fileManager.getListBackups(false);
        assertEquals(1, list.size());
        // An automatic backup is listed with a non-empty file.
        assertTrue(list.get(0).getFile().length() > 0);

        database.resetTable("movimientos");
        // This later row must disappear once the older backup is restored.
        database.writeMovement(0, "Cash", "Fuel", "1", "-", "later", "03/01/2025", "10:00:00");
        // The second argument names the copy of the replaced database, which is kept as
        // temp/<name>.db next to the backups.
        fileManager.restoreDatabase(list.get(0).getFile(), "older_version");

        // Reopened because the restore replaced the database file underneath the old instance.
        database = new Database(context);
        assertEquals(1, count("SELECT COUNT(*) FROM movimientos"));
        assertEquals("kept", value("detalle", "_id > 0"));
        // The restored file brings its seeded cardviews back along with the movement.
        assertEquals(7, count("SELECT COUNT(*) FROM cardviews"));

        // the replaced database waits in the temporary folder until the next start
        File temporal = new File(list.get(0).getFile().getParentFile(), "temp/older_version.db");
        assertTrue(temporal.exists());
        fileManager.cleanDirectoryTemporal();
        assertFalse(temporal.exists());
        // Cleaning the temp folder leaves the backup list untouched.
        assertEquals(1, fileManager.getListBackups(false).size());
    }

    @Test
    public void backupsAreListedNewestFirstAndOldAutomaticOnesCleaned() {
        File folder = new File(android.os.Environment.getExternalStorageDirectory(),
                func.getstr(R.string.app_folder));
        folder.mkdirs();
        // Opening the database creates its file, which is then copied as each backup.
        database.getSQLiteDatabase();
        for (int i = 1; i <= 12; i++) {
            File file = new File(folder, String.format("automatic-2024-01-%02d.db", i));
            new FileManager(context, null).copyFile(context.getDatabasePath("database"), file);
            // Each backup's modification time is one day (86,400,000 ms) later than the one
            // before, so file 12 is the newest.
            assertTrue(file.setLastModified(1700000000000L + i * 86400000L));
        }
        File migration = new File(folder, "database-2023-05-01.db");
        new FileManager(context, null).copyFile(context.getDatabasePath("database"), migration);
        // A database- file whose modification time is older than all the automatic backups.
        assertTrue(migration.setLastModified(1600000000000L));

        FileManager fileManager = new FileManager(context, null);
        List<RowFileBackup> list = fileManager.getListBackups(false);
        assertEquals(13, list.size());
        // The list is ordered by modification time with the newest first, and the migration file
        // comes last.
        assertEquals("automatic-2024-01-12.db", list.get(0).getFile().getName());
        assertEquals(migration, list.get(12).getFile());

        fileManager.cleanDirectoryBackup();
        list = fileManager.getListBackups(true);
        assertEquals(10, list.size());
        // Cleaning removes the two oldest automatic backups, 01 and 02. The list keeps 03 through
        // 12 and leaves the database- file on disk.
        assertEquals("automatic-2024-01-03.db", list.get(9).getFile().getName());
        assertTrue(migration.exists());
    }

    @Test
    public void olderDatabaseIsBackedUpAndMigratedWhenOpened() {
        File path = context.getDatabasePath("database");
        path.getParentFile().mkdirs();
        // Hand-builds a version-5 file whose tables lack cuenta, fecha_idx, semana and the other
        // later columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        String id = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        old.execSQL("CREATE TABLE movimientos" + id + "categoria TEXT, cantidad TEXT, signo TEXT,"
                + " detalle TEXT, fecha TEXT, hora TEXT, mes TEXT, year TEXT)");
        old.execSQL("CREATE TABLE automaticas" + id + "titulo TEXT, regla TEXT, periodo TEXT,"
                + " activo TEXT, categoria TEXT, cantidad TEXT, tipo TEXT, detalle TEXT)");
        old.execSQL("CREATE TABLE registros" + id + "titulo TEXT, categoria TEXT, cantidad TEXT,"
                + " signo TEXT, detalle TEXT, fecha TEXT)");
        old.execSQL("CREATE TABLE categorias" + id + "categoria TEXT, signo TEXT)");
        old.execSQL("INSERT INTO movimientos (categoria, cantidad, signo, fecha, hora, mes, year)"
                + " VALUES ('Fuel', '5', '-', '05/03/2024', '10:00:00', '3', '2024')");
        old.execSQL("INSERT INTO registros (titulo, fecha) VALUES ('r', '05/03/2024')");
        old.setVersion(5);
        old.close();

        // Opening the file at the app's database path upgrades it.
        database = new Database(context);
        assertEquals("20240305100000", value("fecha_idx", "_id = 1"));
        assertEquals("10", value("semana", "_id = 1"));
        assertEquals(func.getstr(R.string.cash), value("cuenta", "_id = 1"));
        // For registros, fecha_idx is built from the date alone, so only its yyyyMMdd prefix is
        // checked.
        assertEquals(1, count("SELECT COUNT(*) FROM registros WHERE fecha_idx LIKE '20240305%'"));
        assertEquals(7, count("SELECT COUNT(*) FROM cardviews"));

        List<RowFileBackup> list = new FileManager(context, null).getListBackups(false);
        assertEquals(1, list.size());
        // The upgrade leaves one backup named database-yyyy-MM-dd.db.
        assertTrue(list.get(0).getFile().getName().matches("database-\\d{4}-\\d{2}-\\d{2}\\.db"));
    }

    @Test
    public void dateIndexWeekAndBiweekFollowTheCalendar() {
        // chronological across day, month and year boundaries, unlike the stored dd/MM/yyyy text
        String[][] dates = {{"31/12/2024", "23:59:59"}, {"01/01/2025", "00:00:00"},
                {"31/01/2025", "12:00:00"}, {"01/02/2025", "09:30:00"}, {"10/02/2025", "09:30:00"}};
        for (int i = 1; i < dates.length; i++) {
            String before = func.getDateIdx(dates[i - 1][0], dates[i - 1][1]);
            String after = func.getDateIdx(dates[i][0], dates[i][1]);
            // Each neighbouring pair is compared as plain strings.
            assertTrue(before + " < " + after, before.compareTo(after) < 0);
        }

        // weeks start on Sunday here; January 1st is always week 1 and December never wraps
        assertEquals("1", func.getWeek("01/01/2025"));      // Wednesday
        assertEquals("1", func.getWeek("04/01/2025"));      // Saturday
        assertEquals("2", func.getWeek("05/01/2025"));      // Sunday
        assertEquals("52", func.getWeek("28/12/2024"));     // Saturday
        assertEquals("53", func.getWeek("29/12/2024"));     // Sunday of the week that ends 2024
        assertEquals(func.getWeek("29/12/2024"), func.getWeek("31/12/2024"));

        // The half-month number is 2 × (month - 1), plus 1 up to the 15th or 2 after it. This
        // gives 1 for 15 Jan, 2 for 16 Jan, 4 for 28 Feb and 5 for 1 Mar.
        assertEquals("1", func.getBiweek("15/01/2025"));
        assertEquals("2", func.getBiweek("16/01/2025"));
        assertEquals("4", func.getBiweek("28/02/2025"));
        assertEquals("5", func.getBiweek("01/03/2025"));
    }

    @Test
    public void accountFilterAndTimeFormsFollowTheSettings() {
        database.writeMovement(0, "Cash", "Fuel", "10", "-", "", "01/01/2025", "10:00:00");
        database.writeMovement(0, "Bank", "Fuel", "20", "-", "", "01/01/2025", "11:00:00");
        String sql = "SELECT COUNT(*) FROM movimientos WHERE ";

        // the cards join "AND" without a space
        assertEquals(1, count(sql + func.getSqlAccount() + "AND signo = '-'"));
        func.getSharedPreferences().edit().putString("current_account", "Bank").apply();
        assertEquals("Bank", func.getCurrentAccount());
        // This variant puts the space before AND itself.
        assertEquals(1, count(sql + func.getSqlAccount() + " AND cantidad = '20'"));
        func.getSharedPreferences().edit().putString("current_account", func.getstr(R.string.all)).apply();
        // With All selected there is no account restriction, so both rows count.
        assertEquals(2, count(sql + func.getSqlAccount() + "AND signo = '-'"));

        // the shown time goes back to the stored one in either clock mode
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertFalse(func.is24HoursMode());
        String shown12 = func.getTimeToDisplay("14:05:00");
        // The 12-hour display text converts back to the stored HH:mm:ss.
        assertEquals("14:05:00", func.getTimeApp(shown12));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertTrue(func.is24HoursMode());
        // In 24-hour mode the display drops the seconds.
        assertEquals("14:05", func.getTimeToDisplay("14:05:00"));
        assertEquals("14:05:00", func.getTimeApp(func.getTime(14, 5)));
        // getTime follows the current mode, so its 24-hour output differs from the text shown in
        // 12-hour mode.
        assertNotEquals(shown12, func.getTime(14, 5));
    }

    @Test
    public void licencePackageIsFoundWithItsVersion() {
        String license = "mic.app.gastosdiarios_licencia";
        // Before the package is installed, all three licence checks are false.
        assertFalse(func.isPackageExisted(license));
        assertFalse(func.isRightVersion("1.5.9"));
        assertFalse(func.isPRO());

        PackageInfo info = new PackageInfo();
        info.packageName = license;
        info.versionName = "1.5.9";
        // Robolectric's package manager registers the licence package with versionName 1.5.9.
        shadowOf(context.getPackageManager()).installPackage(info);

        assertTrue(func.isPackageExisted(license));
        assertTrue(func.isRightVersion("1.5.9"));
        // A different version string, here 1.5.8, is rejected.
        assertFalse(func.isRightVersion("1.5.8"));
        // isPRO only reads what ActivityMain.checkLicenseOnDevice stored
        assertFalse(func.isPRO());
    }
}
