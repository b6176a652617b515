/*
 * The constructor resolves the AlarmManager, one broadcast PendingIntent aimed at AlarmReceiver,
 * and the shared preferences. set and cancel both use that PendingIntent, with request code 0 and
 * the same component, so cancel removes what set scheduled, even when set was called from another
 * instance. save only records the time and enabled flag and neither schedules nor cancels
 * anything.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

/**
 * Sets or cancels the reminder alarm at hours:minutes, which AlarmReceiver turns into a
 * notification, and keeps the reminder settings. repeating true makes the alarm daily.
 */
public class AlarmNotification {
    private static final String TAG = "ALARM_NOTIFICATION";
    private final boolean repeating;
    private final AlarmManager alarmManager;
    private final PendingIntent pendingIntent;
    private final SharedPreferences preferences;

    public AlarmNotification(Context context, boolean repeating) {
        this.repeating = repeating;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT keeps one matching PendingIntent instead of creating a second one.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        preferences = new Functions(context).getSharedPreferences();
    }

    /**
     * The first alarm is today at that time, or tomorrow when the time has passed.
     */
    public void set(int hours, int minutes) {
        Log.i(TAG, "set(): " + hours + ":" + minutes);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // E.g. at 20:30 a request for 08:00 first lands on today 08:00, which has passed, so it
        // moves to tomorrow; a time exactly equal to now moves too.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (repeating) {
            // Later alarms fire INTERVAL_DAY apart; scheduling again with the same PendingIntent
            // replaces the earlier alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    public void cancel() {
        Log.i(TAG, "cancel()");
        alarmManager.cancel(pendingIntent);
    }

    public void save(int hours, int minutes, boolean enabled) {
        Log.i(TAG, "save()");
        preferences.edit()
                .putBoolean("notifications_enabled", enabled)
                .putInt("notification_hours", hours)
                .putInt("notification_minutes", minutes)
                .apply();
    }
}
