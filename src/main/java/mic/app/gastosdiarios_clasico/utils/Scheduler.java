/*
 * Each call walks every automatic record. It parses next_date as dd/MM/yyyy and, while that date
 * is not after the current moment, writes a movement dated that step and moves on by one period.
 * The row's next_date is rewritten only when at least one movement was written. One Calendar,
 * next, is reused for all rows and reset from each parsed date.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Writes the automatic records: every row of table_automatics whose next_date is on or before
 * today becomes a movement, once for each period missed, and its next_date moves past today by
 * its period (daily, weekly, monthly or yearly).
 */
public class Scheduler {

    private static final String TAG = "SCHEDULER";
    private final Context context;

    public Scheduler(Context context) {
        this.context = context;
    }

    public void execute() {
        Log.i(TAG, "execute()");
        Database database = new Database(context);
        Functions functions = new Functions(context);
        // Locale.US keeps the date text in the same form as the stored dates, whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // today holds the current time of day, while a parsed date sits at midnight. A next_date
        // of today is therefore not after today, and its movement is written.
        Calendar today = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        Cursor cursor = database.getCursor("SELECT * FROM table_automatics");
        while (cursor.moveToNext()) {
            String nextDate = database.getString(cursor, "next_date");
            try {
                // A next_date that cannot be parsed skips that row and leaves it unchanged.
                next.setTime(format.parse(nextDate));
            } catch (ParseException e) {
                Log.i(TAG, "Error: " + e.getMessage());
                continue;
            }
            int field = getCalendarField(database.getString(cursor, "period"));
            boolean written = false;
            // Example: with a daily period and next_date two days ago, movements are written for
            // two days ago, yesterday and today, and next_date becomes tomorrow. A monthly period
            // steps by calendar months instead.
            while (!next.after(today)) {
                String date = format.format(next.getTime());
                // All catch-up movements of one run share the current time; only their dates
                // differ.
                String time = functions.getTime();
                database.writeMovement(0, database.getString(cursor, "account"), database.getString(cursor, "category"),
                        database.getString(cursor, "amount"), database.getString(cursor, "sign"),
                        database.getString(cursor, "detail"), date, time, database.getUniqueDateIdx(date, time),
                        "", "", true, false);
                next.add(field, 1);
                written = true;
            }
            // When next_date was already in the future nothing was written, and the row is left
            // untouched.
            if (written) {
                database.update("table_automatics", "next_date", format.format(next.getTime()), "_id=?",
                        String.valueOf(database.getInteger(cursor, "_id")));
            }
        }
        cursor.close();
    }

    private int getCalendarField(String period) {
        switch (period) {
            case "weekly":
                return Calendar.WEEK_OF_YEAR;
            case "monthly":
                return Calendar.MONTH;
            case "yearly":
                return Calendar.YEAR;
            default:
                // Any other period text, including an unknown one, steps by one day.
                return Calendar.DAY_OF_MONTH;
        }
    }
}
