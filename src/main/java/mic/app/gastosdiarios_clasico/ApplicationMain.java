/*
 * Stores the Application instance in a static field from onCreate onward, so classes without a
 * Context of their own can get one through getContext.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for the classes whose callers hand
 * them none: RequestExchangeRate and RequestLocation read their service address with it.
 */
public class ApplicationMain extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
