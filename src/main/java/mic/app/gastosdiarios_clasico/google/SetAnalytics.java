/*
 * Logs analytics through Analytics.logEvent: the constructor sends a screen_view named after the
 * simple class name of the given context, and setTracker forwards its key and value unchanged.
 */
package mic.app.gastosdiarios_clasico.google;

import android.content.Context;
import android.util.Log;

import standin.analytics.Analytics;

/**
 * Sends a screen view when constructed and an event for each setTracker call. The analytics
 * service is a stand-in that keeps them in a local log.
 */
public class SetAnalytics {
    private static final String TAG = "SET_ANALYTICS";

    public SetAnalytics(Context context) {
        Log.i(TAG, "SetAnalytics()");
        Analytics.logEvent("screen_view", context.getClass().getSimpleName());
    }

    public void setTracker(String key, String value) {
        Log.i(TAG, "setTracker()");
        Analytics.logEvent(key, value);
    }
}
