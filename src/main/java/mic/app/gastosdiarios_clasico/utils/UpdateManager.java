/*
 * Registers a listener for update news under the activity's package name as soon as an instance is
 * built, and shows a long toast with the update_available text when the answer is true; a false
 * answer is only logged. The same listener object is handed to unregisterListener later, which is
 * why it is held in a final field.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import mic.app.gastosdiarios_clasico.R;
import standin.appupdate.AppUpdateService;

/**
 * Asks the app store whether an update of the app is available and tells the user when it is.
 * The listener is unregistered in the activity's onStop. The app store is a stand-in that answers
 * no update.
 */
public class UpdateManager {
    private static final String TAG = "UPDATE_MANAGER";
    private final Activity activity;
    /**
     * Created once as a method reference, so registering and unregistering pass the identical
     * object; writing this::onUpdateInfo again at unregister time could give a different instance.
     */
    private final AppUpdateService.Listener listener = this::onUpdateInfo;

    public UpdateManager(Activity activity) {
        Log.i(TAG, "UpdateManager()");
        this.activity = activity;
        // The activity is stored before registering, so a callback that comes at once already has
        // a context for the toast.
        AppUpdateService.registerListener(activity.getPackageName(), listener);
    }

    private void onUpdateInfo(boolean updateAvailable) {
        Log.i(TAG, "onUpdateInfo(): " + updateAvailable);
        if (updateAvailable) {
            Toast.makeText(activity, R.string.update_available, Toast.LENGTH_LONG).show();
        }
    }

    public void unregisterListener() {
        Log.i(TAG, "unregisterListener()");
        AppUpdateService.unregisterListener(listener);
    }
}
