// Stand-in for the analytics service (Google Analytics for Firebase): events are kept in a local
// log (a list and the logcat) instead of being sent.
package standin.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each event is kept as "name=value".
 */
public class Analytics {
    private static final String TAG = "ANALYTICS";
    private static final List<String> events = new ArrayList<>();

    public static void logEvent(String name, String value) {
        Log.i(TAG, name + "=" + value);
        events.add(name + "=" + value);
    }

    public static List<String> getEvents() {
        return events;
    }
}
