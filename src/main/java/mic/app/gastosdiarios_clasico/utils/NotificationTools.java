/*
 * Registers the reminder's notification channel as a side effect of construction; the class keeps
 * no state. CHANNEL_ID is the id a notification must name to be posted on this channel.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import mic.app.gastosdiarios_clasico.R;

/**
 * Creates the notification channel of the daily reminder that AlarmReceiver shows.
 */
public class NotificationTools {
    private static final String TAG = "NOTIFICATION_TOOLS";
    public static final String CHANNEL_ID = "daily_reminder";

    public NotificationTools(Context context) {
        Log.i(TAG, "NotificationTools()");
        // Channels exist only from Android 8.0 (API 26); older devices need no channel, so nothing
        // is created there. Creating a channel whose id already exists does not add a second one,
        // so the constructor may run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
