/*
 * The counter and the shown flag live in SharedPreferences and so outlast this object, while
 * isLoaded and adUnitId live only in memory. requestNewInterstitial must run first on each
 * instance, and after a show isLoaded stays false until it runs again.
 */
package mic.app.gastosdiarios_clasico.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.ads.AdNetwork;

/**
 * Preloads an interstitial and shows it at most once between two visits of home, on the
 * SHOW_AFTER-th call of showInterstitial. FragmentHome resets "interstitial_counter" and
 * "interstitial_show". The ad network is a stand-in that serves no ad.
 */
public class InterstitialManager {
    private static final String TAG = "INTERSTITIAL_MANAGER";
    private static final int SHOW_AFTER = 3;
    private final Context context;
    private final SharedPreferences preferences;
    private String adUnitId;
    private boolean isLoaded;

    public InterstitialManager(Context context) {
        this.context = context;
        preferences = new Functions(context).getSharedPreferences();
    }

    public void requestNewInterstitial(int adUnitStringRes) {
        Log.i(TAG, "requestNewInterstitial()");
        adUnitId = context.getString(adUnitStringRes);
        isLoaded = AdNetwork.requestInterstitial(context, adUnitId);
    }

    public void showInterstitial() {
        Log.i(TAG, "showInterstitial()");
        // The count rises on every call, loaded or not. From zero, calls 1 and 2 show nothing.
        // Call 3 shows an ad if one is loaded; if none is, the first later call after one loads
        // shows it.
        int counter = preferences.getInt("interstitial_counter", 0) + 1;
        preferences.edit().putInt("interstitial_counter", counter).apply();
        if (isLoaded && counter >= SHOW_AFTER && !preferences.getBoolean("interstitial_show", false)) {
            AdNetwork.showInterstitial(context, adUnitId);
            preferences.edit().putBoolean("interstitial_show", true).apply();
            isLoaded = false;
        }
    }
}
