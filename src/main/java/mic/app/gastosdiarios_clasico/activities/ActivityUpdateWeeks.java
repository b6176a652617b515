/*
 * Reads every _id and date of table_movements on a single background thread and writes each row's
 * week back by _id. After each row it posts the running count to the UI. When the cursor is used
 * up it is closed, and the UI thread starts ActivityMain if asked to and then finishes.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Recomputes table_movements.week of every row from its date (Functions.getWeekInteger follows the
 * week_start_day setting) off the main thread, showing the progress. Then it finishes, or starts
 * ActivityMain when the extra start_activity_main is true.
 */
public class ActivityUpdateWeeks extends ActivityScreen {

    private static final String TAG = "UPDATE_WEEKS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        setScreen(R.layout.activity_update_weeks, R.string.screens_title_update_weeks);
        theme.setLayoutMain(R.id.layoutMain);
        TextView textProgress = theme.setTextView(R.id.textProgress);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Read on the main thread before the background work starts, so the lambda captures a
        // plain value.
        boolean startActivityMain = getIntent().getBooleanExtra("start_activity_main", false);

        Executors.newSingleThreadExecutor().execute(() -> {
            Database database = new Database(this);
            Functions functions = new Functions(this);
            Cursor cursor = database.getCursor("SELECT _id, date FROM table_movements");
            // total is fixed from the cursor count. An empty table gives 0, the loop is skipped
            // and the screen finishes at once.
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                int week = functions.getWeekInteger(database.getString(cursor, "date"));
                database.update("table_movements", "week", String.valueOf(week), "_id=?",
                        database.getString(cursor, "_id"));
                // getPosition is zero-based, so the first row gives done = 1; with 3 rows the
                // screen shows 1 / 3, 2 / 3, 3 / 3.
                int done = cursor.getPosition() + 1;
                // Views may be touched only on the UI thread. done and total are per-row copies,
                // so each posted update shows its own count.
                runOnUiThread(() -> {
                    progressBar.setMax(total);
                    progressBar.setProgress(done);
                    textProgress.setText(done + " / " + total);
                });
            }
            cursor.close();
            Log.i(TAG, "updated weeks: " + total);
            // This is posted after all the progress updates, so it runs after the last count has
            // been shown.
            runOnUiThread(() -> {
                if (startActivityMain) startActivity(new Intent(this, ActivityMain.class));
                finish();
            });
        });
    }
}
