// Stand-in for the Lingver library (com.yariksoffice:lingver), which Maven Central does not serve:
// it sets the app's locale for real, with only the members the app calls.
package com.yariksoffice.lingver;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Sets the app's locale: the JVM default and the configuration of the given context and of the
 * application context, so strings loaded afterwards come in that language.
 */
public class Lingver {
    private static final Lingver instance = new Lingver();

    /**
     * Gives the instance with no init step, whereas the real Lingver.getInstance throws until
     * Lingver.init has been called.
     */
    public static Lingver getInstance() {
        return instance;
    }

    public void setLocale(Context context, String language) {
        apply(context, new Locale(language));
    }

    public void setFollowSystemLocale(Context context) {
        apply(context, Resources.getSystem().getConfiguration().locale);
    }

    private void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(),
                context.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
