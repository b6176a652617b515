// Stand-in for the app store's in-app update service (Google Play In-App Updates): every listener
// is answered at once that no update is available.
package standin.appupdate;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered listeners receive the store's answer about an update of the app.
 */
public class AppUpdateService {
    private static final String TAG = "APP_UPDATE_SERVICE";
    private static final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onUpdateInfo(boolean updateAvailable);
    }

    public static void registerListener(String packageName, Listener listener) {
        Log.i(TAG, "registerListener(): no update for " + packageName);
        listeners.add(listener);
        listener.onUpdateInfo(false);
    }

    public static void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }
}
