/*
 * Rewrites the date_idx column, and some time values, of the movements from 2020 on a single
 * background thread while a non-cancelable progress dialog covers the screen. executeOnBackground
 * must run on the UI thread because it shows that dialog itself. The worker queries the rows,
 * updates them one at a time through Database, then posts the toast and the dismissal back to the
 * main looper.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

public class FixDateIdx {
    private static final String TAG = "FIX_DATE_IDX";
    private final Context context;
    private final Database database;
    private final Functions functions;
    /**
     * A new instance is created on each run and dismissed only by the callback posted at the end
     * of the worker.
     */
    private ProgressDialog progressDialog;

    public FixDateIdx(Context context) {
        Log.i(TAG, "FixDateIdx()");
        this.context = context;
        functions = new Functions(context);
        database = new Database(context);
    }

    // Rebuilds date_idx of the 2020 movements whose time is malformed or in pm
    public void executeOnBackground() {
        Log.i(TAG, "executeOnBackground()");

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_progress));
        progressDialog.setMessage(context.getString(R.string.message_progress_05));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            Cursor cursor = database.getCursor("SELECT * FROM table_movements WHERE year = '2020'");
            Log.i(TAG, "query(): " + cursor.getCount());
            int idx = 0;
            // An empty result skips the loop, but the toast and the dismissal still follow.
            if (cursor.moveToFirst()) {
                do {
                    int id = database.getInteger(cursor, "_id");
                    String date = database.getString(cursor, "date");
                    String time = database.getString(cursor, "time");
                    String dateIdx;
                    String time_12hrs;
                    // A 14-character time is treated as malformed: it is replaced by "12:22 pm",
                    // and date_idx is rebuilt from the matching 24-hour "12:22:22".
                    if (time.length() == 14) {
                        dateIdx = functions.getDateIdx(date, "12:22:22");
                        time_12hrs = "12:22 pm";
                        database.update("table_movements", "time", time_12hrs, "_id ='" + id + "'");
                        database.update("table_movements", "date_idx", dateIdx, "_id ='" + id + "'");
                        idx++;
                    }
                    // This tests the time read from the cursor, not the value written above; a pm
                    // row gets date_idx rebuilt from its own time, and any other row is left
                    // unchanged.
                    if (time.contains("pm")) {
                        dateIdx = functions.getDateIdx(date, time);
                        database.update("table_movements", "date_idx", dateIdx, "_id ='" + id + "'");
                        idx++;
                    }
                } while (cursor.moveToNext());

            }
            cursor.close();
            Log.i(TAG, "updated records: " + idx);
            // The toast and the dialog are UI objects, so both are handled on the main thread
            // through this post.
            new Handler(Looper.getMainLooper()).post(() -> {
                functions.toast(R.string.message_toast_01);
                progressDialog.dismiss();
            });
        });
        // The worker ends once its task is done.
        executor.shutdown();
    }

}
