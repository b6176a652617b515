// Stand-in for the ad network (Google AdMob): it logs each request and serves no ad.
package standin.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Banner and interstitial requests by ad unit id. No ad is ever filled.
 */
public class AdNetwork {
    private static final String TAG = "AD_NETWORK";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize()");
    }

    /** The banner view, or null when no ad is served. */
    public static View requestBanner(Context context, String adUnitId) {
        Log.i(TAG, "requestBanner(): no fill for " + adUnitId);
        // Always returns null, as if the request got no fill, whereas AdMob can fill a banner
        // request.
        return null;
    }

    /** True when an interstitial was loaded and can be shown. */
    public static boolean requestInterstitial(Context context, String adUnitId) {
        Log.i(TAG, "requestInterstitial(): no fill for " + adUnitId);
        return false;
    }

    public static void showInterstitial(Context context, String adUnitId) {
        Log.i(TAG, "showInterstitial(): " + adUnitId);
    }
}
