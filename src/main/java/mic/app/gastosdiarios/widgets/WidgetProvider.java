package mic.app.gastosdiarios.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget that shows the balance of the current account. The launcher asks for it
 * when the widget is placed and every update period; the app also refreshes it through
 * WidgetHandler.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHandler widget = new WidgetHandler(context, null);
        widget.getValues();
        widget.update();
    }
}
