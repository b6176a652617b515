/*
 * Builds and shows the app's themed popup dialogs: a plain message, an about screen, a
 * category-creation confirm, a license prompt, a permission notice and a time picker. Each method
 * that displays something first calls buildDialog, which inflates the layout, creates a fresh
 * Theme over the dialog content and shows the dialog. The public set* helpers then style and
 * return views through that Theme, so they act on whichever dialog was built most recently and
 * must not be called before buildDialog. Permission flags and counters are kept in
 * SharedPreferences through the two save overloads, and counterCompilation lives as long as this
 * instance.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.files.Database;

public class CustomDialog {

    /**
     * Request codes that showDialogPermission switches on to pick its two texts and the preference
     * keys for its show flag and counter; any other value leaves both texts empty.
     */
    public static final int PERMISSION_STORAGE = 1000;
    public static final int PERMISSION_CAMERA = 1001;
    public static final int PERMISSION_GALLERY = 1002;
    public static final int PERMISSION_BACKUPS = 1003;
    public static final int PERMISSION_ACCOUNT = 1004;
    private static final String TAG = "CUSTOM_DIALOG";
    /**
     * Same object as context, cast in the constructor; used to start activities and to check
     * isFinishing before a dialog is shown.
     */
    private final Activity activity;
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Counts taps on the about image for the life of this instance, so the count carries over
     * between about dialogs opened through it.
     */
    private int counterCompilation;
    /**
     * Replaced by every buildDialog call whose window is non-null and stays null until then; every
     * set* helper dereferences it.
     */
    private Theme theme;


    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise.
     */
    public CustomDialog(Context context) {
        this.activity = (Activity) context;
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * read right after sees the new value.
     */
    private void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns the dialog even when it was not shown (null window, finishing activity or a failing
     * show), so callers can still wire listeners onto it.
     */
    public Dialog buildDialog(int layout, boolean editText) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();

        if (window != null) {
            // Only on non-tablets with editText true is the window stretched to the parent's
            // width; otherwise the layout's own size is kept.
            if (!functions.isTablet() && editText) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Theme looks up views under the dialog's content root, so this must follow
            // setContentView; the ids passed to the set* helpers belong to this layout.
            theme = new Theme(context, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
            theme.setTitleDialog(R.id.titleDialog);
            theme.setDialogLinearLayout(R.id.layoutMain);
            theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
            theme.setDialogConstraintLayout(R.id.constraintLayoutMain);
            // The show is skipped for a finishing activity, and a RuntimeException from show() is
            // only logged.
            if (activity != null && !activity.isFinishing()) {
                try {
                    dialog.show();
                } catch (RuntimeException e) {
                    Log.i(TAG, "Error: " + e.getMessage());
                }
            }
        }
        return dialog;
    }

    /**
     * title is a string resource id; message must be non-null because equals is called on it, and
     * an empty message hides the second line instead of leaving a blank gap.
     */
    public void showDialog(int title, String message, int layout) {
        final Dialog dialog = buildDialog(layout, false);
        TextView title1 = setTextDialog(R.id.textLine1);
        TextView message1 = setTextDialog(R.id.textLine2);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        title1.setText(title);
        message1.setText(message);
        if (message.equals("")) {
            message1.setVisibility(View.GONE);
        }
        buttonOk.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Tapping the about image more than three times opens a nested dialog with the compilation
     * text, and the pro badge appears one second after opening only for a licensed install.
     */
    public void showDialogAbout() {
        final Dialog dialog = buildDialog(R.layout.dialog_about, true);
        final ImageView imageAbout = dialog.findViewById(R.id.imageAbout);
        final ImageView imagePro = dialog.findViewById(R.id.imagePro);
        final ImageView imageLogo = dialog.findViewById(R.id.imageLogo);
        final TextView textAppName = setTextDialog(R.id.textAppName);
        final TextView textVersion = setTextDialog(R.id.textVersion);
        final TextView textWebSite = setTextDialog(R.id.textWebSite);
        final Button buttonOk = setButtonDialog(R.id.buttonOk);
        setTextDialog(R.id.text1);
        setTextDialog(R.id.text2);
        setTextDialog(R.id.text3);
        setTextDialog(R.id.text4);
        setTextDialog(R.id.text5);
        // The local variable shadows the theme field; the two white colour schemes get a different
        // logo drawable.
        String theme = this.theme.getColor();

        if (theme.equals("gradient_white") || theme.equals("solid_white")) {
            imageLogo.setImageResource(R.drawable.encodemx_blue);
        }

        // Repeated taps on the image reveal the compilation info
        imageAbout.setOnClickListener(v -> {
            // Taps one to three raise the counter from 0 to 3, and the fourth tap and every later
            // one open the dialog. Because showDialog calls buildDialog, this.theme then points at
            // the nested dialog.
            if (counterCompilation >= 3) {
                showDialog(R.string.dialog_about, "\nCompilation: google", R.layout.dialog_information);
            } else {
                counterCompilation++;
            }
        });
        imagePro.setVisibility(View.GONE);
        PurchaseManager licenseManager = new PurchaseManager(context);
        // The license state is read once here, so the badge and the version text show the state at
        // build time.
        boolean isLicensed = licenseManager.isLicensed();

        YoYo.with(Techniques.BounceIn).duration(1000).playOn(imageAbout);

        // The one-second delay matches the 1000 ms bounce of the about image, so the badge bounces
        // in after it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isLicensed) {
                imagePro.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn).duration(500).playOn(imagePro);
            }
        }, 1000);


        String version = functions.getAppVersion() + " - " + context.getString(isLicensed ? R.string.professional : R.string.free);

        textAppName.setText(R.string.app_folder_old);
        textVersion.setText(version);

        textWebSite.setOnClickListener(v -> functions.openManual());
        imageLogo.setOnClickListener(v -> functions.openManual());

        buttonOk.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    public void showDialogCreateCategories(String account) {
        final Dialog dialog = buildDialog(R.layout.dialog_confirm, true);
        final TextView title1 = setTextDialog(R.id.textBody);
        final Button buttonOk = setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = setButtonDialog(R.id.buttonCancel);
        title1.setText(R.string.message_question_09);

        // Categories are created for the given account only on confirm; cancel writes nothing.
        buttonOk.setOnClickListener(view -> {
            Database database = new Database(context);
            database.createCategories(account);
            functions.toast(R.string.message_toast_11);
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Only the first message line is visible; tapping the benefits text dismisses the dialog and
     * opens ActivityLicensePurchase with a bottom-in transition, and the close button only
     * dismisses.
     */
    public void showDialogLicenseRequired() {
        final Dialog dialog = buildDialog(R.layout.dialog_license_require, true);
        final TextView title1 = setTextDialog(R.id.textMessage1);
        final TextView title2 = setTextDialog(R.id.textMessage2);
        final TextView benefits = dialog.findViewById(R.id.textBenefits);
        final TextView watchVideo = dialog.findViewById(R.id.textWatchVideo);
        title2.setVisibility(View.GONE);
        watchVideo.setVisibility(View.GONE);

        benefits.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(context, ActivityLicensePurchase.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        });
        final Button buttonOk = setButtonDialog(R.id.buttonClose);
        buttonOk.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Explains why a permission is needed and offers a button to the app's system settings page.
     * Only PERMISSION_STORAGE reads a saved show flag and counter; every other type starts from
     * the defaults true and 1.
     */
    public void showDialogPermission(int type) {
        String permissions = "";
        String message = "";
        boolean permission_show = true;
        int permission_counter = 1;
        switch (type) {
            case PERMISSION_STORAGE:
                permission_show = preferences.getBoolean("permission_storage_show", true);
                permission_counter = preferences.getInt("permission_storage_counter", 1);
                permissions = context.getString(R.string.message_information_07);
                message = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_CAMERA:
                permissions = context.getString(R.string.message_information_12);
                message = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_GALLERY:
                permissions = context.getString(R.string.message_information_13);
                message = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_BACKUPS:
                permissions = context.getString(R.string.message_information_07);
                message = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_ACCOUNT:
                permissions = context.getString(R.string.message_permission_account_01);
                message = context.getString(R.string.message_permission_account_02);
                break;
        }

        // Once the storage opt-out box has been ticked this is false: nothing is built and the
        // counter stops growing.
        if (permission_show) {
            final Dialog dialog = buildDialog(R.layout.dialog_permissions, true);
            setTextDialog(R.id.textLine1).setText(permissions);
            setTextDialog(R.id.textLine2).setText(message);
            final CheckBox dontShow = setCheckBoxDialog(R.id.checkDontShow);
            // A ticked box saves false and an unticked one saves true under a per-type key;
            // PERMISSION_BACKUPS saves nothing here.
            dontShow.setOnCheckedChangeListener((buttonView, isChecked) -> {
                switch (type) {
                    case PERMISSION_STORAGE:
                        save("permission_storage_show", !isChecked);
                        break;
                    case PERMISSION_CAMERA:
                        save("permission_camera_show", !isChecked);
                        break;
                    case PERMISSION_GALLERY:
                        save("permission_galley_show", !isChecked);
                        break;
                    case PERMISSION_ACCOUNT:
                        save("permission_account_show", !isChecked);
                        break;
                }
            });
            // Trace for storage: the first call reads 1 and saves 2, the second reads 2 and saves
            // 3, and the third reads 3, so the opt-out box is shown from the third display on.
            if (permission_counter > 2) {
                dontShow.setVisibility(View.VISIBLE);
            }
            Button buttonResolve = setButtonDialog(R.id.buttonResolve);
            Button buttonClose = setButtonDialog(R.id.buttonClose);

            // Opens the system app-details screen for this package, where the user can change the
            // permission, then closes the notice.
            buttonResolve.setOnClickListener(v -> {
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                settingsIntent.setData(uri);
                activity.startActivity(settingsIntent);
                dialog.dismiss();
            });

            buttonClose.setOnClickListener(v -> {
                dialog.dismiss();
            });

            // The counter is raised when the dialog is built, not when a button is pressed, so
            // each display counts even if the user ignores it.
            permission_counter++;
            switch (type) {
                case PERMISSION_STORAGE:
                    save("permission_storage_counter", permission_counter);
                    break;
                case PERMISSION_CAMERA:
                    save("permission_camera_counter", permission_counter);
                    break;
                case PERMISSION_GALLERY:
                    save("permission_galley_counter", permission_counter);
                    break;
                case PERMISSION_ACCOUNT:
                    save("permission_account_counter", permission_counter);
                    break;
            }
        }
    }

    /**
     * textTime must hold "HH:MM" and, in 12-hour mode, "am" or "pm" at positions 6 and 7. A
     * shorter text throws StringIndexOutOfBoundsException and non-digits throw
     * NumberFormatException. On OK the chosen time is written back into the same TextView.
     */
    public void showDialogTime(TextView textTime) {
        final Dialog dialog = buildDialog(R.layout.dialog_time, false);
        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
        final Button buttonOk = setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = setButtonDialog(R.id.buttonCancel);
        SharedPreferences preferences = functions.getSharedPreferences();
        String key = "time_format";
        int hrs, min;
        // time_format defaults to "12:00 pm"; when the text is read, only "24:00 hrs" selects the
        // 24-hour view and any other value is handled as 12-hour.
        String format = preferences.getString(key, "12:00 pm");
        String time = textTime.getText().toString();
        // Hours come from characters 0 and 1 and minutes from 3 and 4, so "07:05 pm" gives hrs 7
        // and min 5 before the am/pm adjustment.
        hrs = Integer.parseInt(time.substring(0, 2));
        min = Integer.parseInt(time.substring(3, 5));

        if (format.equals("24:00 hrs")) {
            timePicker.setIs24HourView(Boolean.TRUE);
        } else {
            timePicker.setIs24HourView(Boolean.FALSE);
            String identifier = time.substring(6, 8);
            // The picker takes 24-hour values, so "03:45 pm" becomes 15, "12:10 pm" stays 12 and
            // "12:10 am" becomes 0.
            if (identifier.equals("pm") && hrs != 12) {
                hrs = hrs + 12;
            } else if (identifier.equals("am") && hrs == 12) {
                hrs = 0;
            }
        }
        // The picker takes hours 0 to 23 whatever its display mode, which is why the 12-hour text
        // was converted first.
        timePicker.setCurrentHour(hrs);
        timePicker.setCurrentMinute(min);

        buttonOk.setOnClickListener(view -> {
            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();
            String result;
            // Back to 12-hour text: 15 gives "03:.. pm", 12 gives "12:.. pm", 9 gives "09:.. am"
            // and 0 gives "12:.. am".
            if (format.equals("12:00 pm")) {
                String identifier = "pm";
                if (hour > 12) {
                    hour = hour - 12;
                } else if (hour != 12) {
                    identifier = "am";
                    hour = hour == 0 ? 12 : hour;
                }
                result = functions.doubleDigit(hour) + ":" + functions.doubleDigit(minute) + " " + identifier;
            } else {
                // Any format other than "12:00 pm" writes 24-hour text followed by the suffix from
                // functions.getHrs(), so hour 15 and minute 5 give "15:05" plus that suffix.
                result = functions.doubleDigit(hour) + ":" + functions.doubleDigit(minute) + " " + functions.getHrs();
            }
            textTime.setText(result);
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }


    public Activity getActivity() {
        return activity;
    }

    /**
     * These helpers delegate to the Theme of the most recently built dialog, so they need
     * buildDialog first and a view id from that dialog's layout.
     */
    public Button setButtonDialog(int resource) {
        return theme.setButtonDialog(resource);
    }

    public TextView setCellDialog(int resource) {
        return theme.setCellNormal(resource);
    }

    public CheckBox setCheckBoxDialog(int resource) {
        return theme.setCheckBoxDialog(resource);
    }

    public EditText setEditDialog(int resource) {
        return theme.setEditText(resource);
    }

    public void setHeaderDialog(int resource) {
        theme.setHeaderText(resource);
    }

    public ImageView setImageDialog(int resource) {
        return theme.setImageDialog(resource);
    }

    public ListView setListViewDialog(int resource) {
        return theme.setListView(resource);
    }

    public ProgressBar setProgress(int resource, int value) {
        return theme.setProgressDrawable(resource, value);
    }

    public void setRadioButtonDialog(int resource) {
        theme.setRadioButtonDialog(resource);
    }

    public RecyclerView setRecyclerViewDialog(int resource) {
        return theme.setRecyclerView(resource);
    }

    public Button setSpinnerDialog(int resource) {
        return theme.setSpinner(resource);
    }

    public TextView setTextDialog(int resource) {
        return theme.setTextDialog(resource);
    }

    public TextView setTitleDialog(int resource) {
        return theme.setTitleDialog(resource);
    }

    public TextView setTotalText(int resource) {
        return theme.setTotalText(resource);
    }

}
