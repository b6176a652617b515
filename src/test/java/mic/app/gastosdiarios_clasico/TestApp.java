package mic.app.gastosdiarios_clasico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;

/**
 * Starts the app as a phone does and reads what its screens show; shared by Start and the tests.
 */
public final class TestApp {

    private TestApp() {
    }

    /** The launcher intent on ActivityMain, taken to resumed, with its background start-up run. */
    public static ActivityMain start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        ActivityMain activity = controller.get();
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            idle(50);
        }
        idle(0);
        return activity;
    }

    /** Runs what is posted to the main looper, after letting background threads work for ms. */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown text under root, in screen order. */
    public static List<String> texts(View root) {
        List<String> list = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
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

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
