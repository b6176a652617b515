/*
 * Drives the app under Robolectric for Start and the tests. start() builds ActivityMain and waits
 * until start-up shows a section or a dialog. click, pick, open and press act on views and then
 * run the main looper, while value, count and movement read or write the app's database directly.
 * The last main activity started is kept in a static field that settle() reads, so start() must
 * run before click or pick. Every wait is a real sleep followed by draining the main looper, which
 * lets background threads post their results before those are run.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;

/**
 * Starts the app as a phone does, drives its screens as a finger does and reads what they show and
 * store; shared by Start and the tests.
 */
public final class TestApp {

    /**
     * Set by each start(). Activities built by next() are not stored here, so settle() keeps
     * watching the progress view of the main screen.
     */
    private static ActivityMain main;

    private TestApp() {
    }

    /** The launcher intent on ActivityMain, taken to resumed, with its background start-up run (to home or a question). */
    public static ActivityMain start() {
        // FileProvider keeps the first test's folders in a static cache; each test has new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        // Polls up to 100 times at 50 ms each, about 5 s, until a fragment is attached or a dialog
        // owned by this activity appears. A leftover dialog with another owner does not end the
        // wait.
        for (int i = 0; i < 100 && main.getSupportFragmentManager().getFragments().isEmpty()
                && (dialog() == null || dialog().getOwnerActivity() != main); i++) {
            idle(50);
        }
        // One more drain runs whatever the finishing step posted, even when the loop ran out.
        idle(0);
        return main;
    }

    /** Runs what is posted to the main looper, after letting background threads work for ms. */
    public static void idle(long ms) {
        try {
            // The sleep gives background threads time to post their work; idle() only runs what is
            // already queued.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of dropping it, and the looper is still
            // drained.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what a tap posted, then waits while the main screen last started shows its progress. */
    private static void settle() {
        idle(0);
        View progress = main.findViewById(R.id.layoutProgress);
        // Waits at most 50 rounds of 20 ms, about 1 s, and then returns even if progress is still
        // visible. A layout without layoutProgress gives null and skips the wait.
        for (int i = 0; i < 50 && progress != null && progress.getVisibility() == View.VISIBLE; i++) {
            idle(20);
        }
    }

    /** Every shown text under root, in screen order; a laid-out view of no height shows none. */
    public static List<String> texts(View root) {
        List<String> list = new ArrayList<>();
        // Only the root's own visibility is checked, so a GONE or INVISIBLE view drops its whole
        // subtree. A view that is not yet laid out still counts, which keeps the texts of rows
        // freshly built by getView.
        if (root.getVisibility() == View.VISIBLE && !(root.isLaidOut() && root.getHeight() == 0)) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                list.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    list.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return list;
    }

    public static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View dialogView(int id) {
        // Throws NullPointerException when no dialog has been shown.
        return dialog().findViewById(id);
    }

    public static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    public static void click(View view) {
        view.performClick();
        // performClick runs the listener at once; settle then runs what the listener posted and
        // waits out a progress view.
        settle();
    }

    /**
     * Sets the text directly, with no key events. TextWatchers still fire, but nothing is idled
     * afterward.
     */
    public static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** Clicks the views under root showing these texts, in turn (calculator keys, text buttons). */
    public static void press(View root, String... keys) {
        for (String key : keys) {
            // A key with no matching text gives null from find and a NullPointerException here.
            // Keys are clicked with no idling between them; one idle follows at the end, with no
            // settle.
            find(root, key).performClick();
        }
        idle(0);
    }

    private static View find(View root, String text) {
        // Matches the whole text exactly. The search goes depth-first, so the first match in child
        // order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View view = find(((ViewGroup) root).getChildAt(i), text);
            if (view != null) return view;
        }
        return null;
    }

    /** Taps the row at position of list, as a finger does (the adapter gives the row and its id). */
    public static void pick(ListView list, int position) {
        // getView with a null convertView builds a new row. performItemClick hands that row, its
        // position and the adapter's id to the list's OnItemClickListener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Taps the first row of list showing a text that starts with text. */
    public static void pick(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built anew and is not laid out, so all of its visible texts are
            // compared. A row matches if any of its texts starts with the given prefix.
            if (texts(list.getAdapter().getView(i, null, list)).stream().anyMatch(t -> t.startsWith(text))) {
                pick(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row at position of the last dialog's list. */
    public static void pick(int position) {
        // Needs a last dialog whose layout has R.id.listView; otherwise a null list reaches pick.
        pick((ListView) dialogView(R.id.listView), position);
    }

    /** Taps the first row of the last dialog's list showing a text that starts with text. */
    public static void pick(String text) {
        pick((ListView) dialogView(R.id.listView), text);
    }

    /** Taps a home button and gives back the view of the section it shows. */
    public static View open(ActivityMain activity, int button) {
        click(activity.findViewById(button));
        // The extra 100 ms lets the fragment transaction and its loading finish before the section
        // is read.
        idle(100);
        return section(activity).getView();
    }

    /** The section (fragment) the main screen shows. */
    public static Fragment section(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** Taps the row at position of the Settings list shown on activity. */
    public static void settingsRow(ActivityMain activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // RecyclerView keeps holders only for rows it has laid out. Scrolling and then idling
        // binds the row, so findViewHolderForAdapterPosition does not give null.
        list.scrollToPosition(position);
        idle(0);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The screen that from started, of that type, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent started by from off Robolectric's queue; if none was started, the
        // null intent fails on the line below.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the started screen is of another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return activity;
    }

    /** The first column of the query's first row, or null. */
    public static String value(String sql) {
        // Opens a new Database on the application context for each query; try-with-resources
        // closes the cursor.
        try (Cursor cursor = new Database(RuntimeEnvironment.getApplication()).getCursor(sql)) {
            // An empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The number of rows of from: a table and its WHERE clause. */
    public static int count(String from) {
        // The text of from follows FROM as it stands; for example, "t WHERE x = 1" runs SELECT
        // COUNT(*) FROM t WHERE x = 1. COUNT always returns one row, so value() does not give null
        // here.
        return Integer.parseInt(value("SELECT COUNT(*) FROM " + from));
    }

    /** Writes a confirmed movement at 10:00 am. */
    public static void movement(String account, String category, String amount, String sign, String detail,
                                String date, boolean transfer) {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // The fixed time means a test needs only a date. getUniqueDateIdx gives the index for that
        // date and time, and the other arguments are passed as written.
        db.writeMovement(0, account, category, amount, sign, detail, date, "10:00 am",
                db.getUniqueDateIdx(date, "10:00 am"), "", "", true, transfer);
    }

    /** The amount as the app formats it. */
    public static String money(double value) {
        // Formats through Currency built on the application context, so expected texts can be
        // compared with what the screens show.
        return new Currency(RuntimeEnvironment.getApplication()).format(value);
    }
}
