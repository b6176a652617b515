/*
 * Answers the system's widget update broadcast by recomputing and redrawing all balance widgets
 * through a new WidgetHandler.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

/**
 * The home-screen balance widget (res/xml/widget_info). WidgetHandler fills it.
 */
public class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = "WIDGET_PROVIDER";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(TAG, "onUpdate()");
        // The appWidgetIds argument is not used, because WidgetHandler finds all ids of this
        // provider itself; getValues must run before update.
        WidgetHandler widgetHandler = new WidgetHandler(context, null);
        widgetHandler.getValues();
        widgetHandler.update();
    }
}
