/*
 * Manages the app's single SQLite file, named "database", through SQLiteOpenHelper. It creates
 * eight tables. When the schema version changes, it copies the file to external storage and then
 * adds any missing columns or tables. Write helpers share one rule in save(): id 0 inserts a row,
 * any other id updates the row with that _id. Read helpers turn query rows into lists for pickers
 * and dashboard cards. Seeding methods fill in default accounts, categories, budgets, cards and
 * recurring operations. All of them share the context, the Function helper and the stored file
 * path set in the constructor. reset() depends on a fixed order: drop the tables, recreate them
 * with onCreate, then seed.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowCategoryIcon;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;

/**
 * The helper opens "database" at DATABASE_VERSION. A version mismatch routes through onUpgrade or
 * onDowngrade. Both run onDatabaseChanged when the version really moved, then call onCreate so
 * that any table still missing gets created.
 */
@SuppressWarnings("unused")
public class Database extends SQLiteOpenHelper {

    private static final String TAG = "GastosDiarios";

    // If you add new features to the database modify the version
    // number to apply the changes.

    private static final int DATABASE_VERSION = 29;

    // cards availables
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    /**
     * Card identifiers stored in cardviews.id_card. createCardviews writes one row per card, and
     * the setCardview* methods and isShownViewButtonsAdd look rows up by these values.
     */
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAININGS = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD = 6;
    /**
     * Period value written into presupuestos.periodo by createBudgets. It shares the number 4 with
     * CARD_SUMMARY_BY_CATEGORY, but the two are stored in different tables and never compared.
     */
    private static final int BUDGET_BY_MONTH = 4;

    // predefined categories
    private static final int CATEGORY_HIGHWAY = 0;
    /**
     * Each CATEGORY_ expense value is a position in the categories_expense string array.
     * getListCategories, createBudgets and createOperations read list[index], so reordering that
     * array changes which name gets which icon or budget.
     */
    private static final int CATEGORY_DRINKS = 1;
    private static final int CATEGORY_LOAN = 2;
    private static final int CATEGORY_FUN = 3;
    private static final int CATEGORY_EDUCATION = 4;
    private static final int CATEGORY_FUEL = 5;
    private static final int CATEGORY_HOTEL = 6;
    private static final int CATEGORY_PETS = 7;
    private static final int CATEGORY_MERCHANDISE = 8;
    private static final int CATEGORY_OTHER = 9;
    private static final int CATEGORY_PERSONAL = 10;
    private static final int CATEGORY_TIPS = 11;
    private static final int CATEGORY_RESTAURANT = 12;
    private static final int CATEGORY_CLOTHING = 13;
    private static final int CATEGORY_HEALTH = 14;
    private static final int CATEGORY_TRANSPORT = 15;

    /**
     * Period written into cardviews.periodo for every default card by both createCardviews
     * methods.
     */
    private static final int MONTHLY = 3;

    /**
     * Positions in the categories_income array. getListCategories also reads position 2 of that
     * array directly, so the array needs at least three entries.
     */
    private static final int CATEGORY_SALARY = 0;
    private static final int CATEGORY_SALES = 1;

    /**
     * Kept for resource lookups in getListCategories and createBudgets, and for building the
     * FileManager that backupDatabase uses.
     */
    private Context context = null;
    private Function func = null;
    /**
     * Absolute path of the database file, resolved once in the constructor. backupDatabase copies
     * from this path.
     */
    private String path = null;

    /**
     * The superclass opens the file lazily. onCreate, onUpgrade or onDowngrade run only on the
     * first getWritableDatabase or getReadableDatabase call, not here.
     */
    public Database(Context context) {
        super(context, "database", null, DATABASE_VERSION);
        this.context = context;
        func = new Function(context);
        path = context.getDatabasePath("database").toString();
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so calling this again from onUpgrade,
     * onDowngrade or reset leaves existing tables and their rows alone and only adds tables that
     * are absent. Any column added here must also get an isColumnExists/ALTER step in
     * onDatabaseChanged, or older installs never receive it.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        // before use the SQLiteDatabase check that it is not blocked.

        if (database.isReadOnly()) {
            database = getWritableDatabase();
        }

        String auxCreate = "CREATE TABLE IF NOT EXISTS ";
        // Every table gets an autoincrementing _id starting at 1. That is why save() can treat id
        // 0 as "no row yet".
        String auxId = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

        // The categorias signo column holds "-" for expense and "+" for income, as written by
        // createCategories. icono holds a drawable name that DrawableList resolves, and selecto
        // holds "no" by default.
        database.execSQL(auxCreate + "categorias" + auxId
                + "categoria TEXT, signo TEXT, cuenta TEXT," +
                " selecto TEXT, icono TEXT)");
        // fecha and hora keep the values as entered. fecha_idx, dia, semana, quincena, mes and
        // year are derived from them in writeMovement so that queries can group by period without
        // parsing dates. Amounts are stored as TEXT.
        database.execSQL(auxCreate + "movimientos" + auxId
                + "cuenta TEXT, categoria TEXT, cantidad TEXT, signo TEXT, detalle TEXT," +
                " fecha_idx TEXT, fecha TEXT, hora TEXT, dia TEXT, semana TEXT, quincena TEXT, mes TEXT, year TEXT)");
        // Recurring operations written by writeFrequentRecord. The activo column receives that
        // method's selected argument, and repetir holds the repeat count or symbol.
        database.execSQL(auxCreate + "automaticas" + auxId
                + "titulo TEXT, regla TEXT, periodo TEXT, repetir TEXT, activo TEXT, categoria TEXT, cantidad TEXT," +
                " tipo TEXT, detalle TEXT, cuenta TEXT, fecha_inicio TEXT)");
        database.execSQL(auxCreate + "registros" + auxId
                + "titulo TEXT, categoria TEXT, cantidad TEXT, signo TEXT, detalle TEXT, fecha TEXT, cuenta TEXT, fecha_idx TEXT)");
        // Per-account settings plus running totals. The four-argument writeAccount rewrites
        // ingresos, gastos and saldo, matching rows by account name.
        database.execSQL(auxCreate + "cuentas" + auxId
                + "cuenta TEXT, tipo TEXT, detalle TEXT, signo TEXT, icono TEXT," +
                        " ingresos TEXT, gastos TEXT, saldo TEXT, limite_negativo TEXT, maximo_negativo TEXT," +
                        " limite_positivo TEXT, maximo_positivo TEXT)");
        // Unlike the other tables, balances uses typed INTEGER and REAL columns for dates and
        // money, so SQLite stores those values numerically.
        database.execSQL(auxCreate + "balances" + auxId
                + "cuenta TEXT, categoria TEXT, fecha TEXT, dia INTEGER, mes INTEGER, year INTEGER," +
                " ingreso REAL, gasto REAL, saldo_inicial REAL, saldo_final REAL)");
        // The same column list appears again in onDatabaseChanged for installs that predate this
        // table, so both places must change together.
        database.execSQL(auxCreate + "presupuestos" + auxId
                + "cuenta TEXT, categoria TEXT, periodo INTEGER, cantidad REAL, presupuesto REAL," +
                " fecha_inicial TEXT, fecha_final TEXT, mostrar TEXT, indice INTEGER)");
        // One row per dashboard card, keyed by id_card. visible holds "si" or "no", and indice
        // gives the card's position.
        database.execSQL(auxCreate + "cardviews" + auxId
                + "id_card TEXT, nombre TEXT, periodo TEXT, tipo TEXT, visible TEXT, indice TEXT)");
    }

    /**
     * Returns the helper's cached writable connection. Closing it closes it for every other method
     * of this helper too.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return getWritableDatabase();
    }

    /**
     * getWritableDatabase opens the file if it is not open yet, then closes it. Any Throwable from
     * the superclass finalize call is printed and swallowed.
     */
    public void closeDatabase() {

        SQLiteDatabase database = getWritableDatabase();

        if (database != null) {
            database.close();
        }

        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // The migration runs before onCreate, so ALTER steps act only on tables that already
        // exist. Tables that are still missing are then created by onCreate with the full current
        // column list.
        if (newVersion > oldVersion) {
            onDatabaseChanged(database);
            Log.i(TAG, "onUpgrade()");
        }

        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if (newVersion < oldVersion) {
            onDatabaseChanged(database);
            Log.i(TAG, "onDowngrade()");
        }

        onCreate(database);
    }

    public int getVersion() {
        // Opening the file first means any pending create or upgrade has already run, so this
        // reports the version actually stamped on the file.
        SQLiteDatabase database = getReadableDatabase();
        return database.getVersion();
    }

    // when the database is modified from the original version

    public void onDatabaseChanged(SQLiteDatabase database) {

        // Set when any date-derived column is added. The full recomputation then runs once at the
        // end, after every column it writes exists, rather than once per ALTER.
        boolean isTxDateModified = false;
        String defaultAccount;

        // backup database

        backupDatabase();
        // Localized cash account name. It becomes the DEFAULT for every new cuenta column, so rows
        // that predate accounts are assigned to this account.
        defaultAccount = func.getstr(R.string.cash);

        // tabla automaticas nuevo campo 'repetir'

        if (!isColumnExists(database, "automaticas", "repetir")) {
            // Every existing automaticas row receives this literal as its repeat value.
            database.execSQL("ALTER TABLE automaticas ADD COLUMN repetir TEXT DEFAULT '∞'");
        }

        // automaticas nuevo campo 'cuenta'

        if (!isColumnExists(database, "automaticas", "cuenta")) {
            database.execSQL("ALTER TABLE automaticas ADD COLUMN cuenta TEXT DEFAULT '" + defaultAccount + "'");
        }

        // registros nuevo campo 'cuenta'

        if (!isColumnExists(database, "registros", "cuenta")) {
            database.execSQL("ALTER TABLE registros ADD COLUMN cuenta TEXT DEFAULT '" + defaultAccount + "'");
        }

        // movimientos nuevo campo 'cuenta'

        if (!isColumnExists(database, "movimientos", "cuenta")) {
            database.execSQL("ALTER TABLE movimientos ADD COLUMN cuenta TEXT DEFAULT '" + defaultAccount + "'");
        }

        // movimientos nuevo campo 'dia'

        if (!isColumnExists(database, "movimientos", "dia")) {
            // Added without a declared type, so the column has no type affinity. Values are filled
            // later by updateMovementDates, because isTxDateModified is set here.
            database.execSQL("ALTER TABLE movimientos ADD COLUMN dia");
            isTxDateModified = true;
        }

        // movimientos nuevo campo 'semana'

        if (!isColumnExists(database, "movimientos", "semana")) {
            database.execSQL("ALTER TABLE movimientos ADD COLUMN semana");
            isTxDateModified = true;
        }

        // movimientos nuevo campo 'quincena'

        if (!isColumnExists(database, "movimientos", "quincena")) {
            database.execSQL("ALTER TABLE movimientos ADD COLUMN quincena");
            isTxDateModified = true;
        }

        // movimientos nuevo campo 'fecha_idx'

        if (!isColumnExists(database, "movimientos", "fecha_idx")) {
            database.execSQL("ALTER TABLE movimientos ADD COLUMN fecha_idx");
            isTxDateModified = true;
        }

        // categorias nuevo campo 'cuenta'

        if (!isColumnExists(database, "categorias", "cuenta")) {
            database.execSQL("ALTER TABLE categorias ADD COLUMN cuenta TEXT DEFAULT '" + defaultAccount + "'");
        }

        // registros nuevo campo 'fecha_idx'

        if (!isColumnExists(database, "registros", "fecha_idx")) {
            database.execSQL("ALTER TABLE registros ADD COLUMN fecha_idx TEXT");
            // registros has no hora column, so updateRecordDates builds each fecha_idx from the
            // row's fecha plus the current time of the migration.
            updateRecordDates(database);
        }

        // automaticas nuevo campo 'fecha_inicio'

        if (!isColumnExists(database, "automaticas", "fecha_inicio")) {
            // Existing recurring operations get the migration day as their start date, because
            // func.getDate() is evaluated once when this SQL string is built.
            database.execSQL("ALTER TABLE automaticas ADD COLUMN fecha_inicio TEXT DEFAULT '" + func.getDate() + "'");
            isTxDateModified = true;
        }

        // categorias nuevo campo 'selecto'

        if (!isColumnExists(database, "categorias", "selecto")) {
            database.execSQL("ALTER TABLE categorias ADD COLUMN selecto TEXT DEFAULT 'no'");
        }

        // update movements

        if (isTxDateModified) {
            // Recomputes dia, semana, quincena, mes and fecha_idx for every movement. It must stay
            // after all the movimientos ALTER steps above.
            updateMovementDates(database);
        }

        // tabla presupuestos nueva tabla

        if (!isTableExists(database, "presupuestos")) {
            String auxCreate = "CREATE TABLE IF NOT EXISTS presupuestos ";
            String auxId = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
            database.execSQL(auxCreate + auxId
                    + "cuenta TEXT, categoria TEXT, periodo INTEGER, cantidad REAL, presupuesto REAL," +
                    " fecha_inicial TEXT, fecha_final TEXT, mostrar TEXT, indice INTEGER)");
        }

        // tabla cardviews nueva tabla

        if (!isTableExists(database, "cardviews")) {
            String auxCreate = "CREATE TABLE IF NOT EXISTS cardviews";
            String auxId = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
            database.execSQL(auxCreate + auxId
                    + "id_card TEXT, nombre TEXT, periodo TEXT, tipo TEXT, visible TEXT, indice TEXT)");

            // Uses the overload that takes this migration's handle, so seeding writes through the
            // connection already being upgraded.
            createCardviews(database);
        }

        // categorias nuevo campo 'icono'

        if (!isColumnExists(database, "categorias", "icono")) {
            // Every existing category first gets the column default, then updateCategories
            // overwrites it with the icon matched by category name.
            database.execSQL("ALTER TABLE categorias ADD COLUMN icono TEXT DEFAULT 'cat_symbol_10'");
            updateCategories(database);
        }
    }

    // check if a table already exists in the database

    public boolean isTableExists(SQLiteDatabase database, String table) {

        // Returns false instead of querying when the name or handle is null or the connection is
        // closed.
        if (table == null || database == null || !database.isOpen()) {
            return false;
        }

        // Counts sqlite_master entries of type "table" with this exact name. Both values are bound
        // as arguments, so the table name is not spliced into the SQL.
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", table});

        boolean isExists = false;
        boolean folderExists;

        // A cursor with no row is treated the same as a count of 0.
        if (!cursor.moveToFirst()) {
            isExists = false;
        } else {
            int count = cursor.getInt(0);

            if (count > 0) {
                isExists = true;
            }
        }

        cursor.close();
        folderExists = isExists;

        return folderExists;
    }

    /**
     * Reads the column names from the metadata of a SELECT * cursor. getColumnIndex returns -1 for
     * an absent column. Any exception, such as a missing table, also yields false, which makes
     * onDatabaseChanged try the ALTER.
     */
    public boolean isColumnExists(SQLiteDatabase database, String table, String field) {

        boolean isExists;
        Cursor cursor;
        int index;

        try {
            cursor = database.rawQuery("SELECT * FROM " + table, null);
            index = cursor.getColumnIndex(field);
            cursor.close();
            isExists = index != -1;
        } catch (Exception e) {
            isExists = false;
        }

        return isExists;
    }

    /**
     * Reports true when the table has zero rows. The table name is concatenated into the SQL, so
     * it must be a literal table name.
     */
    public boolean isEmpty(String table) {

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);

        boolean isEmpty = cursor.getCount() <= 0;
        cursor.close();

        return isEmpty;
    }

    // save a copy of the database in the app folder

    private void backupDatabase() {

        // If no date of the expected length is available, the file name stays "database" with no
        // extension. Backups made on the same day overwrite each other.
        String strDate = "database";
        String currentDate = func.getDate();

        // rename the database using the current date

        if (currentDate.length() == 10) {
            String day = currentDate.substring(0, 2);
            String month = currentDate.substring(3, 5);
            String year = currentDate.substring(6, 10);

            strDate += "-" + year + "-" + month + "-" + day + ".db";
        }

        File sd = Environment.getExternalStorageDirectory();
        File data = new File(path);

        File file = new File(sd, "/" + func.getstr(R.string.app_folder));
        File backup = new File(sd, "/" + func.getstr(R.string.app_folder) + "/" + strDate);

        // mkdir creates only the final folder, so the copy is attempted only when that folder
        // exists or was just created directly under the external storage root.
        if (file.exists() || file.mkdir()) {
            FileManager fileManager = new FileManager(context, null);
            fileManager.copyFile(data, backup);
        }
    }

    /**
     * Passing id 0 adds a category. Any other id overwrites all five columns of the row with that
     * _id.
     */
    public void writeCategory(int id, String category, String icon, String sign,
                              String account, String selected) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("categoria", category);
        contentValues.put("icono", icon);
        contentValues.put("signo", sign);
        contentValues.put("cuenta", account);
        contentValues.put("selecto", selected);

        save("categorias", id, contentValues);
    }

    /**
     * The derived columns come from the same Function calls that updateMovementDates uses, so rows
     * written here and rows recomputed there are grouped the same way. This method also sets year.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign,
                              String detail, String date, String time) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("cuenta", account);
        contentValues.put("categoria", category);
        contentValues.put("cantidad", amount);
        contentValues.put("signo", sign);
        contentValues.put("detalle", detail);

        contentValues.put("hora", time);
        contentValues.put("fecha", date);
        contentValues.put("fecha_idx", func.getDateIdx(date, time));

        contentValues.put("dia", func.getDay(date));
        contentValues.put("semana", func.getWeek(date));
        contentValues.put("quincena", func.getBiweek(date));
        contentValues.put("mes", func.getMonth(date));
        contentValues.put("year", func.getYear(date));

        save("movimientos", id, contentValues);
    }

    /**
     * Records have no time field, so fecha_idx combines the given date with the current time at
     * the moment of writing.
     */
    public void writeRecord(int id, String account, String title, String category, String amount, String sign,
                            String detail, String date) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("cuenta", account);
        contentValues.put("titulo", title);
        contentValues.put("categoria", category);
        contentValues.put("cantidad", amount);
        contentValues.put("signo", sign);
        contentValues.put("detalle", detail);

        contentValues.put("fecha", date);
        contentValues.put("fecha_idx", func.getDateIdx(date, func.getTime()));

        save("registros", id, contentValues);
    }

    /**
     * The selected argument is stored in the activo column, not in a column named for selection.
     */
    public void writeFrequentRecord(int id, String type, String period, String startDate,
                                    String repeat, String account, String category, String amount,
                                    String detail, String title, String selected) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("tipo", type);
        contentValues.put("periodo", period);
        contentValues.put("fecha_inicio", startDate);
        contentValues.put("repetir", repeat);
        contentValues.put("cuenta", account);
        contentValues.put("categoria", category);
        contentValues.put("cantidad", amount);
        contentValues.put("detalle", detail);
        contentValues.put("titulo", title);
        contentValues.put("activo", selected);

        save("automaticas", id, contentValues);
    }

    /**
     * Full account write through save(). Incomes, expenses and balance are text, and the seeding
     * in createAccounts passes empty strings for them.
     */
    public void writeAccount(int id, String account, String type, String detail, String sign, String icon,
                             String incomes, String expenses, String balance,
                             String negativeBalanceLimit, String negativeLimit,
                             String positiveBalanceLimit, String positiveLimit) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("cuenta", account);
        contentValues.put("tipo", type);
        contentValues.put("detalle", detail);
        contentValues.put("signo", sign);
        contentValues.put("icono", icon);
        contentValues.put("ingresos", incomes);
        contentValues.put("gastos", expenses);
        contentValues.put("saldo", balance);
        contentValues.put("limite_negativo", negativeBalanceLimit);
        contentValues.put("maximo_negativo", negativeLimit);
        contentValues.put("limite_positivo", positiveBalanceLimit);
        contentValues.put("maximo_positivo", positiveLimit);

        save("cuentas", id, contentValues);
    }

    /**
     * Changes only the totals of rows whose cuenta equals the name. It never inserts, so an
     * unknown name changes nothing, and duplicate names are all updated.
     */
    public void writeAccount(String account, String incomes, String expenses, String balance) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("cuenta", account);
        contentValues.put("ingresos", incomes);
        contentValues.put("gastos", expenses);
        contentValues.put("saldo", balance);

        SQLiteDatabase database = getWritableDatabase();
        database.update("cuentas", contentValues, "cuenta = ?", new String[]{account});
    }

    /**
     * quantity goes to cantidad and totalSpent goes to presupuesto. For example, createBudgets
     * passing 0 and 1900 yields cantidad 0 and presupuesto 1900. The boolean is bound as 1 or 0
     * into the TEXT column mostrar, unlike the "si"/"no" text that cardviews uses.
     */
    public void writeBudget(int id, String account, String category, int period, double quantity,
                            double totalSpent, String startDate, String endDate, boolean showDrawable) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("cuenta", account);
        contentValues.put("categoria", category);
        contentValues.put("periodo", period);
        contentValues.put("cantidad", quantity);
        contentValues.put("presupuesto", totalSpent);
        contentValues.put("fecha_inicial", startDate);
        contentValues.put("fecha_final", endDate);
        contentValues.put("mostrar", showDrawable);

        save("presupuestos", id, contentValues);
    }

    /**
     * The name argument is stored in the tipo column, and nombre is left untouched. Use
     * setCardviewName to write nombre.
     */
    public void writeCardview(int id, int idCard, int period, String name, boolean visible, int index) {

        ContentValues contentValues = new ContentValues();
        String selected = "no";

        if (visible) {
            selected = "si";
        }

        contentValues.put("id_card", idCard);
        contentValues.put("periodo", period);
        contentValues.put("tipo", name);
        contentValues.put("visible", selected);
        contentValues.put("indice", index);

        save("cardviews", id, contentValues);
    }

    /**
     * Always inserts, through the caller's handle, so it can run inside onDatabaseChanged without
     * asking the helper for a connection.
     */
    public void writeCardview(SQLiteDatabase database, int idCard, int period, String name,
                              boolean visible, int index) {

        ContentValues contentValues = new ContentValues();
        String selected = "no";

        if (visible) {
            selected = "si";
        }

        contentValues.put("id_card", idCard);
        contentValues.put("periodo", period);
        contentValues.put("tipo", name);
        contentValues.put("visible", selected);
        contentValues.put("indice", index);

        database.insert("cardviews", null, contentValues);
    }

    /**
     * Overwrites cantidad of one budget row, the column that writeBudget fills from its quantity
     * argument.
     */
    public void setTotalSpent(int id, double spent) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("cantidad", spent);

        SQLiteDatabase database = getWritableDatabase();
        database.update("presupuestos", contentValues, "_id = '" + id + "'", null);
    }

    private void save(String table, int id, ContentValues contentValues) {

        SQLiteDatabase database = getWritableDatabase();
        int insertId = id;

        // Zero never matches an AUTOINCREMENT _id, so it is reserved to mean "create a new row". A
        // non-zero id that matches no row silently writes nothing.
        if (insertId == 0) {
            database.insert(table, null, contentValues);
        } else {
            database.update(table, contentValues, "_id = '" + insertId + "'", null);
        }
    }

    /**
     * The where clause is used verbatim with no arguments, and a null clause updates every row of
     * the table. The value is always stored as text.
     */
    public void update(String table, String field, String value, String where) {

        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(field, value);
        database.update(table, contentValues, where, null);
    }

    /**
     * Renames and re-icons every category row with the old name, across all accounts, because no
     * account filter is applied.
     */
    public void updateCategories(String oldCategory, String newCategory, String newIcon) {

        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("categoria", newCategory);
        contentValues.put("icono", newIcon);
        database.update("categorias", contentValues, "categoria = ?", new String[]{oldCategory});
    }

    /**
     * The where clause is used verbatim. A null clause deletes every row, which is exactly what
     * resetTable does.
     */
    public void delete(String table, String where) {

        SQLiteDatabase database = getWritableDatabase();
        database.delete(table, where, null);
    }

    public void resetTable(String table) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(table, null, null);
    }

    /**
     * The caller owns the returned cursor and must close it. The query text runs as given, with no
     * bound arguments.
     */
    public Cursor getCursor(String query) {
        SQLiteDatabase database = getWritableDatabase();
        return database.rawQuery(query, null);
    }

    /**
     * Returns the highest ROWID present, or 0 for an empty table. With AUTOINCREMENT this is the
     * _id of the most recent surviving insert.
     */
    public int getLastId(String table) {

        Cursor cursor = getCursor("SELECT ROWID FROM "+table+" ORDER BY ROWID DESC LIMIT 1");
        int id = 0;

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }

        assert cursor != null;
        cursor.close();

        return id;
    }

    public ArrayList<String> getCategories(String account, String type) {

        String auxFilterByAccount = "";
        ArrayList<String> categories = new ArrayList<>();
        String[] args = new String[]{type};

        // The localized "all" string turns off the account filter. For example, account "all" with
        // type "-" runs "... WHERE  signo = ? ORDER BY categoria" with args {"-"}, while any other
        // account prepends "cuenta = ? AND" and binds {account, type} in placeholder order.
        if (!account.equals(func.getstr(R.string.all))) {
            auxFilterByAccount = "cuenta = ? AND";
            args = new String[]{account, type};
        }

        String query;
        Cursor cursor;

        query = "SELECT categoria FROM categorias WHERE " + auxFilterByAccount +
                " signo = ? ORDER BY categoria";
        cursor = getWritableDatabase().rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                String category = cursor.getString(0);

                // The same category name can exist under several accounts, so duplicates are
                // skipped. The ORDER BY keeps the first occurrence sorted.
                if (categories.indexOf(category) == -1) {
                    categories.add(category);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return categories;
    }

    /**
     * Unlike getCategories, duplicates are not removed. Each matching row yields one entry, marked
     * selected when its name equals currentCategory.
     */
    public ArrayList<RowImageText> getCategoriesImageText(String account, String currentCategory,
                                                          String type) {

        String auxFilterByAccount = "";
        ArrayList<RowImageText> categories = new ArrayList<>();
        DrawableList drawableList = new DrawableList();
        String[] args = new String[]{type};

        if (!account.equals(func.getstr(R.string.all))) {
            auxFilterByAccount = "cuenta = ? AND";
            args = new String[]{account, type};
        }

        String query;
        Cursor cursor;

        query = "SELECT * FROM categorias WHERE " + auxFilterByAccount +
                " signo = ? ORDER BY categoria";
        cursor = getWritableDatabase().rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                String category = cursor.getString(cursor.getColumnIndex("categoria"));
                String categoryIcon = cursor.getString(cursor.getColumnIndex("icono"));

                int drawableId = drawableList.getCategoryDrawableByName(categoryIcon);
                boolean selected = false;

                if (category.equals(currentCategory)) {
                    selected = true;
                }

                categories.add(new RowImageText(category, drawableId, selected));

            } while (cursor.moveToNext());
        }

        cursor.close();

        return categories;
    }

    public ArrayList<String> getAccounts() {

        ArrayList<String> accounts = new ArrayList<>();

        Cursor cursor;
        String query = "SELECT cuenta FROM cuentas ORDER BY cuenta";

        cursor = getCursor(query);

        if (cursor.moveToFirst()) {
            do {
                accounts.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return accounts;
    }

    /**
     * Rows come in cuenta order. When showAllAccounts is true, a synthetic "all" entry with a
     * fixed drawable is appended last and is selected only when currentAccount is that same
     * localized string.
     */
    public ArrayList<RowImageText> getAccountsImagesText(String currentAccount,
                                                         boolean showAllAccounts) {
        ArrayList<RowImageText> accounts = new ArrayList<>();
        Cursor cursor;

        cursor = getCursor("SELECT * FROM cuentas ORDER BY cuenta");
        DrawableList drawableList = new DrawableList();

        if (cursor.moveToFirst()) {
            do {
                String accountIcon = cursor.getString(cursor.getColumnIndex("icono"));
                String account = cursor.getString(cursor.getColumnIndex("cuenta"));

                int drawableId = drawableList.getAccountDrawableByName(accountIcon);
                boolean selected = false;

                if (account.equals(currentAccount)) {
                    selected = true;
                }

                accounts.add(new RowImageText(account, drawableId, selected));
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (showAllAccounts) {
            boolean selected = false;

            if (currentAccount.equals(func.getstr(R.string.all))) {
                selected = true;
            }

            accounts.add(new RowImageText(func.getstr(R.string.all), R.drawable.acc_cards, selected));
        }

        return accounts;
    }

    /**
     * Drops seven tables, lets onCreate rebuild the full current schema, then seeds. Seeding must
     * come after onCreate because every writer goes through getWritableDatabase on the recreated
     * tables. Default categories go to the cash account only.
     */
    public void reset() {

        SQLiteDatabase database = getWritableDatabase();

        database.execSQL("DROP TABLE IF EXISTS categorias");
        database.execSQL("DROP TABLE IF EXISTS movimientos");
        database.execSQL("DROP TABLE IF EXISTS automaticas");
        database.execSQL("DROP TABLE IF EXISTS registros");
        database.execSQL("DROP TABLE IF EXISTS cuentas");
        database.execSQL("DROP TABLE IF EXISTS presupuestos");
        database.execSQL("DROP TABLE IF EXISTS cardviews");

        onCreate(database);

        createAccounts(true);
        createBudgets();
        createCardviews();
        createCategories(func.getstr(R.string.cash));
        createOperations();
    }

    // pre loaded data

    private List<RowCategoryIcon> getListCategories(String type) {

        List<RowCategoryIcon> categories = new ArrayList<>();
        String[] list;

        if (type.equals("expenses") || type.equals("all")) {

            list = context.getResources().getStringArray(R.array.categories_expense);

            categories.add(new RowCategoryIcon(list[CATEGORY_HIGHWAY], "vehicles_11"));
            categories.add(new RowCategoryIcon(list[CATEGORY_DRINKS], "drinks_01"));
            categories.add(new RowCategoryIcon(list[CATEGORY_LOAN], "activity_02"));
            categories.add(new RowCategoryIcon(list[CATEGORY_FUN], "activity_15"));
            categories.add(new RowCategoryIcon(list[CATEGORY_EDUCATION], "activity_07"));
            categories.add(new RowCategoryIcon(list[CATEGORY_FUEL], "vehicles_13"));
            categories.add(new RowCategoryIcon(list[CATEGORY_HOTEL], "building_07"));
            categories.add(new RowCategoryIcon(list[CATEGORY_PETS], "pet_02"));
            categories.add(new RowCategoryIcon(list[CATEGORY_MERCHANDISE], "money_11"));
            categories.add(new RowCategoryIcon(list[CATEGORY_OTHER], "symbol_10"));
            categories.add(new RowCategoryIcon(list[CATEGORY_PERSONAL], "humans_21"));
            categories.add(new RowCategoryIcon(list[CATEGORY_TIPS], "money_01"));
            categories.add(new RowCategoryIcon(list[CATEGORY_RESTAURANT], "food_03"));
            categories.add(new RowCategoryIcon(list[CATEGORY_CLOTHING], "clothes_01"));
            categories.add(new RowCategoryIcon(list[CATEGORY_HEALTH], "activity_04"));
            categories.add(new RowCategoryIcon(list[CATEGORY_TRANSPORT], "vehicles_03"));
        }

        if (type.equals("income") || type.equals("all")) {

            list = context.getResources().getStringArray(R.array.categories_income);

            categories.add(new RowCategoryIcon(list[CATEGORY_SALARY], "money_04"));
            categories.add(new RowCategoryIcon(list[CATEGORY_SALES], "symbol_02"));
            categories.add(new RowCategoryIcon(list[2], "money_06"));
        }

        return categories;
    }

    /**
     * Inserts one row per default category for the given account: expenses with sign "-", income
     * with "+", and none selected.
     */
    public void createCategories(String account) {

        List<RowCategoryIcon> categoriesExpenses = getListCategories("expenses");

        for (RowCategoryIcon categoryIcon : categoriesExpenses) {
            writeCategory(0, categoryIcon.getCategory(), categoryIcon.getIcon(), "-", account, "no");
        }

        List<RowCategoryIcon> categoriesIncome = getListCategories("income");

        for (RowCategoryIcon categoryIcon : categoriesIncome) {
            writeCategory(0, categoryIcon.getCategory(), categoryIcon.getIcon(), "+", account, "no");
        }
    }

    /**
     * Each existing category is matched by exact localized name against the defaults, and
     * unmatched ones get "symbol_10". A single ContentValues is reused because only icono changes
     * between rows.
     */
    private void updateCategories(SQLiteDatabase database) {

        String icon;
        List<RowCategoryIcon> categories = getListCategories("all");

        // update categories icon

        Cursor cursor = database.rawQuery("SELECT * FROM categorias", null);
        ContentValues contentValues = new ContentValues();

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String category = cursor.getString(cursor.getColumnIndex("categoria"));
                int index = search(category, categories);

                if (index == -1) {
                    icon = "symbol_10"; // default
                } else {
                    icon = categories.get(index).getIcon();
                }

                contentValues.put("icono", icon);
                database.update("categorias", contentValues, "_id = '" + id + "'", null);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Linear scan returning the first index whose category equals the identifier, or -1 when none
     * does.
     */
    private static int search(String identifier, List<RowCategoryIcon> list) {

        int match = -1;

        for (int i = 0; i < list.size(); i++) {

            String category = list.get(i).getCategory();

            if (category.equals(identifier)) {
                match = i;
                break;
            }
        }

        return match;
    }

    /**
     * Seeds two inactive recurring expenses on the cash account that start today and repeat with
     * the infinite symbol. The first is weekly, 300, with the fun category. The second is monthly,
     * 599, with a category taken from a plain string resource rather than the categories array.
     * Titles get " 1" and " 2" appended.
     */
    public void createOperations() {

        String typeOfExpense = func.getstr(R.string.expense);
        String period = func.getstr(R.string.weekly);

        String startDate = func.getDate();
        String repeat = func.getstr(R.string.infinite_symbol);
        String account = func.getstr(R.string.cash);
        String category = func.getElementFromResource(CATEGORY_FUN, R.array.categories_expense);
        String autoTitle = func.getstr(R.string.operations_text_03);
        String detail = func.getstr(R.string.operations_text_05);
        String amount = "300";
        String selected = "no";

        Log.i(TAG, "period: " + period);

        writeFrequentRecord(0, typeOfExpense, period, startDate, repeat, account, category, amount,
                detail, autoTitle + " 1", selected);

        period = func.getstr(R.string.monthly);
        category = func.getstr(R.string.operations_text_04);
        amount = "599";

        Log.i(TAG, "period: " + period);

        writeFrequentRecord(0, typeOfExpense, period, startDate, repeat, account, category, amount,
                detail, autoTitle + " 2", selected);
    }

    /**
     * The cash account is always written. Each call passes sign, icon, empty totals, then a
     * "si"/"no" flag followed by the limit for negative balance and then for positive balance. For
     * example, the cash account gets no negative limit and a positive maximum of 80000.
     */
    public void createAccounts(boolean addCreditCards) {

        writeAccount(0, func.getstr(R.string.cash), func.getstr(R.string.income), func.getstr(R.string.account_detail_01),
                "+", "cash", "", "", "", "no", "", "si", "80000");

        if (addCreditCards) {

            writeAccount(0, func.getstr(R.string.account_name_01), func.getstr(R.string.expense), "1234-5678-9876-5432",
                    "-", "credicard_blue", "", "", "", "si", "20000", "no", "");

            writeAccount(0, func.getstr(R.string.account_name_02), func.getstr(R.string.income), func.getstr(R.string.account_detail_02),
                    "+", "piggy_bank", "", "", "", "no", "", "si", "200000");
        }
    }

    /**
     * "rows" returns the row count, and any other string returns the number of columns that SELECT
     * * produces.
     */
    public int getCount(String table, String type) {

        int count;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + table, null);

        if (type.equals("rows")) {
            count = cursor.getCount();
        } else { // cols
            count = cursor.getColumnCount();
        }

        cursor.close();

        return count;
    }

    public void updateMovementDates() {
        updateMovementDates(getWritableDatabase());
    }

    // The migration passes its own handle: inside onUpgrade getWritableDatabase is a recursive call.
    private void updateMovementDates(SQLiteDatabase sqLiteDatabase) {

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM movimientos", null);
        ContentValues contentValues = new ContentValues();
        String date;
        String time;
        int id;

        if (cursor.moveToFirst()) {
            do {
                date = cursor.getString(cursor.getColumnIndex("fecha"));
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                time = cursor.getString(cursor.getColumnIndex("hora"));

                contentValues.put("dia", func.getDay(date));
                contentValues.put("semana", func.getWeek(date));
                contentValues.put("quincena", func.getBiweek(date));
                contentValues.put("mes", func.getMonth(date));
                contentValues.put("fecha_idx", func.getDateIdx(date, time));

                sqLiteDatabase.update("movimientos", contentValues, "_id = '" + id + "'", null);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    public void updateRecordDates() {
        updateRecordDates(getWritableDatabase());
    }

    /**
     * All rows get a fecha_idx built from their fecha plus the time read at each iteration, so
     * rows processed in the same run may carry slightly different times.
     */
    private void updateRecordDates(SQLiteDatabase sqLiteDatabase) {

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM registros", null);
        ContentValues contentValues = new ContentValues();
        String date;
        String time;
        int id;

        if (cursor.moveToFirst()) {
            do {
                date = cursor.getString(cursor.getColumnIndex("fecha"));
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                time = func.getTime();

                contentValues.put("fecha_idx", func.getDateIdx(date, time));
                sqLiteDatabase.update("registros", contentValues, "_id ='" + id + "'", null);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    public ArrayList<String> getYears(final String type) {

        ArrayList<String> years = new ArrayList<>();
        Cursor cursor;

        // DISTINCT returns one entry per year present in movimientos. With no movements, the list
        // holds only the current year.
        cursor = getCursor("SELECT DISTINCT year FROM movimientos ORDER BY year");

        if (cursor.moveToFirst()) {
            do {
                years.add(cursor.getString(cursor.getColumnIndex("year")));
            } while (cursor.moveToNext());
        } else {
            years.add(func.getYear(func.getDate()));
        }

        // Years compare as strings. That orders four-digit years correctly, so "DESC" gives newest
        // first and any other value sorts ascending.
        Collections.sort(years, new Comparator<String>() {

            @Override
            public int compare(String str1, String str2) {
                if (type.equals("DESC")) {
                    return str2.compareToIgnoreCase(str1);
                } else { // ASC
                    return str1.compareToIgnoreCase(str2);
                }
            }
        });

        cursor.close();

        return years;
    }

    /**
     * The where text is appended after "SELECT * FROM categorias ", so it must include the WHERE
     * keyword. An empty string marks every category. Each row is then updated individually through
     * save().
     */
    public void selectAllCategories(String selected, String where) {

        Cursor cursor = getCursor("SELECT * FROM categorias " + where);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                ContentValues values = new ContentValues();

                values.put("selecto", selected);
                save("categorias", id, values);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    public void setCardviewIndex(int idCard, int index) {

        // The update runs only when at least one row carries this id_card, and it then changes
        // every row with that id_card.
        Cursor cursor = getCursor("SELECT * FROM cardviews WHERE id_card = '" + idCard + "'");

        if (cursor.moveToFirst()) {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("indice", index);
            database.update("cardviews", values, "id_card = '" + idCard + "'", null);
        }

        cursor.close();
    }

    public void setCardviewVisibility(int idCard, boolean visible) {

        Cursor cursor = getCursor("SELECT * FROM cardviews WHERE id_card = '" + idCard + "'");

        if (cursor.moveToFirst()) {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();

            String selected = "no";

            if (visible) {
                selected = "si";
            }

            values.put("visible", selected);
            database.update("cardviews", values, "id_card = '" + idCard + "'", null);
        }

        cursor.close();
    }

    public void setCardviewName(int idCard, String name) {

        Cursor cursor = getCursor("SELECT * FROM cardviews WHERE id_card = '" + idCard + "'");

        if (cursor.moveToFirst()) {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("nombre", name);
            database.update("cardviews", values, "id_card = '" + idCard + "'", null);
        }

        cursor.close();
    }

    /**
     * Migration seed of the seven cards in display order 0 to 6, with the balance and pie chart
     * cards hidden. The public createCardviews below differs: it hides the add-buttons card and
     * puts the category summary before the last-ten-records card. Upgraded installs and reset
     * installs therefore start with different layouts.
     */
    private void createCardviews(SQLiteDatabase database) {
        writeCardview(database, CARD_FLOW_RECENT_DAYS, MONTHLY, "-", true, 0);
        writeCardview(database, CARD_BALANCE, MONTHLY, "-", false, 1);
        writeCardview(database, CARD_BUTTONS_ADD, MONTHLY, "-", true, 2);
        writeCardview(database, CARD_BALANCE_REMAININGS, MONTHLY, "-", true, 3);
        writeCardview(database, CARD_LAST_TEN_RECORDS, MONTHLY, "-", true, 4);
        writeCardview(database, CARD_SUMMARY_BY_CATEGORY, MONTHLY, "-", true, 5);
        writeCardview(database, CARD_CHART_PIE, MONTHLY, "-", false, 6);
    }

    /**
     * Used by reset() after the tables are recreated. Each call goes through save() with id 0, so
     * each card becomes a new row.
     */
    public void createCardviews() {
        writeCardview(0, CARD_FLOW_RECENT_DAYS, MONTHLY, "-", true, 0);
        writeCardview(0, CARD_BALANCE, MONTHLY, "-", false, 1);
        writeCardview(0, CARD_BUTTONS_ADD, MONTHLY, "-", false, 2);
        writeCardview(0, CARD_BALANCE_REMAININGS, MONTHLY, "-", true, 3);
        writeCardview(0, CARD_SUMMARY_BY_CATEGORY, MONTHLY, "-", true, 4);
        writeCardview(0, CARD_LAST_TEN_RECORDS, MONTHLY, "-", true, 5);
        writeCardview(0, CARD_CHART_PIE, MONTHLY, "-", false, 6);
    }

    /**
     * Seeds three monthly budgets that apply to all accounts, for the loan, fuel and health
     * categories, with empty dates. Given writeBudget's argument order, each gets cantidad 0 and
     * presupuesto of 1900, 2500 or 1000.
     */
    public void createBudgets() {
        String[] categories = context.getResources().getStringArray(R.array.categories_expense);

        // args: id, account, category, period, paidAmount, quantity, startDate, endDate, showDrawable
        writeBudget(0, func.getstr(R.string.all), categories[CATEGORY_LOAN], BUDGET_BY_MONTH, 0, 1900, "", "", false);
        writeBudget(0, func.getstr(R.string.all), categories[CATEGORY_FUEL], BUDGET_BY_MONTH, 0, 2500, "", "", false);
        writeBudget(0, func.getstr(R.string.all), categories[CATEGORY_HEALTH], BUDGET_BY_MONTH, 0, 1000, "", "", false);
    }

    public boolean isShownViewButtonsAdd() {

        boolean visible = false;
        String selected;

        // Returns true only when a cardviews row for the add-buttons card exists and its visible
        // column is exactly "si". A missing row or any other value gives false.
        Cursor cursor = getCursor("SELECT * FROM cardviews WHERE id_card = '"+CARD_BUTTONS_ADD+"'");

        if (cursor.moveToFirst()) {
            selected = cursor.getString(cursor.getColumnIndex("visible"));

            if (selected.equals("si")) {
                visible = true;
            }
        }

        cursor.close();

        return visible;
    }
}
