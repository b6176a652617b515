/*
 * Wraps AdNetwork for one Activity. initializeAdMob starts the network, and setBanner asks it for
 * a banner view for the ad unit id read from a string resource, then places it in the layoutBanner
 * container. The pause, resume and destroy hooks only log.
 */
package mic.app.gastosdiarios_clasico.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import mic.app.gastosdiarios_clasico.R;
import standin.ads.AdNetwork;

/**
 * Requests a banner into the screen's layoutBanner container, which is shown only when the ad
 * network serves an ad. The ad network is a stand-in that serves none.
 */
public class BannerManager {
    private static final String TAG = "BANNER_MANAGER";
    private final Activity activity;

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    public void initializeAdMob() {
        Log.i(TAG, "initializeAdMob()");
        AdNetwork.initialize(activity);
    }

    public void setBanner(int adUnitStringRes) {
        Log.i(TAG, "setBanner()");
        View banner = AdNetwork.requestBanner(activity, activity.getString(adUnitStringRes));
        // A null banner leaves the container untouched, in whatever visibility the layout gave it.
        if (banner != null) {
            FrameLayout container = activity.findViewById(R.id.layoutBanner);
            // Emptied first, so a repeated setBanner replaces the banner instead of stacking a
            // second one.
            container.removeAllViews();
            container.addView(banner);
            container.setVisibility(View.VISIBLE);
        }
    }

    public void setPause() {
        Log.i(TAG, "setPause()");
    }

    public void setResume() {
        Log.i(TAG, "setResume()");
    }

    public void setDestroy() {
        Log.i(TAG, "setDestroy()");
    }
}
