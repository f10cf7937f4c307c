package mic.app.gastosdiarios.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.widget.RemoteViews;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

/**
 * Puts the balance of the current account (income less expense of all its movements, or of every
 * account for "all") on the app's home-screen widget.
 */
public class WidgetHandler {

    private Context context;
    private Function func;
    private String account;
    private double balance;

    /**
     * The activity is not needed to reach the widget; WidgetProvider passes null.
     */
    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
        func = new Function(context);
    }

    public void getValues() {
        account = func.getCurrentAccount();
        balance = getSum("+") - getSum("-");
    }

    /**
     * Shows the values read by getValues on every placed widget.
     */
    public void update() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
        views.setTextViewText(R.id.textBalance, account + "\n"
                + func.getstr(R.string.add_balance) + " " + func.formatDouble(balance));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        manager.updateAppWidget(ids, views);
    }

    private double getSum(String sign) {
        if (!account.equals(func.getstr(R.string.all))) {
            return func.getSum(account, sign);
        }

        double sum = 0;
        Database database = new Database(context);
        Cursor cursor = database.getSQLiteDatabase().rawQuery(
                "SELECT SUM(cantidad) FROM movimientos WHERE signo = ?", new String[]{sign});

        if (cursor.moveToFirst()) {
            sum = cursor.getDouble(0);
        }

        cursor.close();

        return sum;
    }
}
