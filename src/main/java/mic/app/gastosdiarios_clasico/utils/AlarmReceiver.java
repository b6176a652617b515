/*
 * onReceive builds a fresh notification each time. The fixed NOTIFICATION_ID means a new reminder
 * replaces one still shown instead of adding another.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

/**
 * Shows the reminder notification when the alarm of AlarmNotification goes off, on the channel
 * that NotificationTools creates. A tap opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "ALARM_RECEIVER";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, ActivityMain.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The channel id has to match the registered channel, or the notification is not shown on
        // systems that use channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationTools.CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_expenses_2)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_reminder))
                .setContentIntent(openApp)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
