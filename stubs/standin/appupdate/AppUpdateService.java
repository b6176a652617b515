// Stand-in for the app store's in-app update service (Google Play In-App Updates): every listener
// is answered at once that no update is available.
package standin.appupdate;

import android.util.Log;

/**
 * A registered listener receives the store's answer about an update of the app.
 */
public class AppUpdateService {
    private static final String TAG = "APP_UPDATE_SERVICE";

    public interface Listener {
        void onUpdateInfo(boolean updateAvailable);
    }

    public static void registerListener(String packageName, Listener listener) {
        Log.i(TAG, "registerListener(): no update for " + packageName);
        // The listener runs before registerListener returns, whereas Play In-App Updates delivers
        // update info asynchronously.
        listener.onUpdateInfo(false);
    }

    public static void unregisterListener(Listener listener) {
        Log.i(TAG, "unregisterListener()");
    }
}
