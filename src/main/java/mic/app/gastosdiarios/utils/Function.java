package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterSingleText;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.rows.RowSingleText;

/**
 * Shared helpers: the one date and time format the app stores and the columns derived from it,
 * number formats, preferences, the licence check and small view helpers.
 */
public class Function {

    // Stored forms: fecha is "dd/MM/yyyy" (backupDatabase and the flow card read it by position)
    // and hora is "HH:mm:ss" (budgets build day bounds as "00:00:00" and "23:59:59").
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String LICENSE_PACKAGE = "mic.app.gastosdiarios_licencia";

    private Context context;

    public Function(Context context) {
        this.context = context;
    }

    public String getstr(int resource) {
        return context.getString(resource);
    }

    public void toast(int resource) {
        Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The account chosen on home or the movement list; it may be the "all" label.
     */
    public String getCurrentAccount() {
        return getSharedPreferences().getString("current_account", getstr(R.string.cash));
    }

    /**
     * Condition on movimientos.cuenta for the current account, matching every row for "all".
     * It ends in a quote because some callers join "AND" to it without a space.
     */
    public String getSqlAccount() {
        String account = getCurrentAccount();

        if (account.equals(getstr(R.string.all))) {
            return "cuenta LIKE '%'";
        }

        return "cuenta = '" + account + "'";
    }

    /**
     * Total of one sign ("+" or "-") over every movement of the account.
     */
    public double getSum(String account, String sign) {
        double sum = 0;
        Database database = new Database(context);
        Cursor cursor = database.getSQLiteDatabase().rawQuery(
                "SELECT SUM(cantidad) FROM movimientos WHERE cuenta = ? AND signo = ?",
                new String[]{account, sign});

        if (cursor.moveToFirst()) {
            sum = cursor.getDouble(0);
        }

        cursor.close();

        return sum;
    }

    // licence

    /**
     * Set by ActivityMain.checkLicenseOnDevice from the signed licence package.
     */
    public boolean isPRO() {
        return getSharedPreferences().getBoolean("is_pro", false);
    }

    public boolean isPackageExisted(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the installed licence package has this version name.
     */
    public boolean isRightVersion(String version) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(LICENSE_PACKAGE, 0);
            return version.equals(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The store path of the licence, after "market://" or the web store address.
     */
    public String getPackageLicense() {
        return "details?id=" + LICENSE_PACKAGE;
    }

    // device

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTabletLandscape() {
        return isTablet() && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    // dates and times

    public String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public String getTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The picker's 0-23 hour and minute as the time screens show it.
     */
    public String getTime(int hourOfDay, int minute) {
        return getTimeToDisplay(String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute));
    }

    public boolean is24HoursMode() {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public int getAmPm(int hourOfDay) {
        return hourOfDay < 12 ? Calendar.AM : Calendar.PM;
    }

    private String getDisplayTimeFormat() {
        return is24HoursMode() ? "HH:mm" : "h:mm a";
    }

    /**
     * Stored time to the form the screens show, following the system's 24-hour setting.
     */
    public String getTimeToDisplay(String time) {
        try {
            Date date = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
            return new SimpleDateFormat(getDisplayTimeFormat(), Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Shown time back to the stored form; the inverse of getTimeToDisplay.
     */
    public String getTimeApp(String timeToDisplay) {
        try {
            Date date = new SimpleDateFormat(getDisplayTimeFormat(), Locale.getDefault()).parse(timeToDisplay);
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
        } catch (ParseException e) {
            return timeToDisplay;
        }
    }

    private Calendar getCalendar(String date) {
        String[] parts = date.split("/");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1,
                Integer.parseInt(parts[0]));
        return calendar;
    }

    /**
     * yyyyMMddHHmmss, so that text order is chronological order.
     */
    public String getDateIdx(String date, String time) {
        Calendar calendar = getCalendar(date);
        return String.format(Locale.US, "%04d%02d%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
                + time.replace(":", "");
    }

    // The derived columns are plain numbers without leading zeros ("3", not "03"): the movement
    // list and the cards query mes with String.valueOf of the month number.

    public String getDay(String date) {
        return String.valueOf(getCalendar(date).get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Week of the date's own year: 1 holds January 1st and weeks change on the locale's first day
     * of the week, so the last days of December never fall in week 1 of their year.
     */
    public String getWeek(String date) {
        Calendar calendar = getCalendar(date);
        Calendar firstDay = getCalendar("01/01/" + calendar.get(Calendar.YEAR));
        int offset = (firstDay.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        return String.valueOf((calendar.get(Calendar.DAY_OF_YEAR) - 1 + offset) / 7 + 1);
    }

    /**
     * Fortnight of the year, 1 to 24: days 1-15 and 16-end of each month.
     */
    public String getBiweek(String date) {
        Calendar calendar = getCalendar(date);
        int half = calendar.get(Calendar.DAY_OF_MONTH) <= 15 ? 1 : 2;
        return String.valueOf(calendar.get(Calendar.MONTH) * 2 + half);
    }

    public String getMonth(String date) {
        return String.valueOf(getCalendar(date).get(Calendar.MONTH) + 1);
    }

    public String getYear(String date) {
        return String.valueOf(getCalendar(date).get(Calendar.YEAR));
    }

    public String getMonthName(String date) {
        return getListFromResource(R.array.months).get(getCalendar(date).get(Calendar.MONTH));
    }

    public String getShortMonthName(String date) {
        String name = getMonthName(date);
        return name.length() > 3 ? name.substring(0, 3) : name;
    }

    public String getDateToDisplay(String date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(getCalendar(date).getTime());
    }

    /**
     * With the day of the week, for the full-size movement rows.
     */
    public String getCompleteDate(String date) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(getCalendar(date).getTime());
    }

    // numbers

    public String doubleDigit(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    public String formatDouble(double number) {
        return new DecimalFormat("#,##0.00").format(number);
    }

    /**
     * Two decimals with a point, so the text can be stored and read back by strToDouble and SQL.
     */
    public String roundDouble(double number) {
        return String.format(Locale.US, "%.2f", number);
    }

    /**
     * An amount typed by the user, rounded as roundDouble; empty stays empty.
     */
    public String roundString(String number) {
        if (number.isEmpty()) {
            return "";
        }
        return roundDouble(strToDouble(number));
    }

    public double strToDouble(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int strToInt(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // resources

    public ArrayList<String> getListFromResource(int array) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(array)));
    }

    public String getElementFromResource(int position, int array) {
        return context.getResources().getStringArray(array)[position];
    }

    /**
     * Icon of a category found in the income (list1) or expense (list2) rows of
     * Database.getCategoriesImageText; 0 when the name is in neither.
     */
    public int getCategoryResource(String category, String sign, List<RowImageText> list1,
                                   List<RowImageText> list2) {
        List<RowImageText> list = sign.equals("+") ? list1 : list2;

        for (RowImageText row : list) {
            if (row.getText().equals(category)) {
                return row.getResource();
            }
        }

        return 0;
    }

    public int getAccountIcon(String account) {
        if (account.equals(getstr(R.string.all))) {
            return R.drawable.acc_cards;
        }

        String icon = null;
        Database database = new Database(context);
        Cursor cursor = database.getSQLiteDatabase().rawQuery(
                "SELECT icono FROM cuentas WHERE cuenta = ?", new String[]{account});

        if (cursor.moveToFirst()) {
            icon = cursor.getString(0);
        }

        cursor.close();

        return new DrawableList().getAccountDrawableByName(icon);
    }

    // views

    /**
     * Rows of the popups of a list item: edit and delete, and details when asked. Callers switch
     * on these positions.
     */
    public ArrayList<RowImageText> getListActions(boolean addDetails) {
        ArrayList<RowImageText> list = new ArrayList<>();

        list.add(new RowImageText(getstr(R.string.edit), R.drawable.option_edit));
        list.add(new RowImageText(getstr(R.string.delete), R.drawable.option_delete));

        if (addDetails) {
            list.add(new RowImageText(getstr(R.string.details), R.drawable.option_details));
        }

        return list;
    }

    /**
     * Fills the list of a dialog_listview dialog with the choices, ticking the current one.
     */
    public ListView createListToChoose(Dialog dialog, String current, List<String> list) {
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        List<RowSingleText> rows = new ArrayList<>();

        for (String text : list) {
            rows.add(new RowSingleText(text, text.equals(current)));
        }

        listView.setAdapter(new AdapterSingleText(context, rows));

        return listView;
    }

    /**
     * Enables the button only while the field holds text.
     */
    public TextWatcher getWatcher(final EditText editText, final Button button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(!editText.getText().toString().isEmpty());
            }
        };
    }
}
