// Stand-in for the licence registration server: it always refuses.
package standin.license;

import android.util.Log;

/**
 * Registers the licence owner's e-mail.
 */
public class LicenseServer {
    private static final String TAG = "LICENSE_SERVER";

    public static boolean register(String email) {
        Log.i(TAG, "register(): refused " + email);
        return false;
    }
}
