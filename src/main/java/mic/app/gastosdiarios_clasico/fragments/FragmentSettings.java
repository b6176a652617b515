/*
 * Shows the app's settings as a list and turns each tapped row into an action: a dialog, a new
 * screen, or a web page. The list's click support passes the raw adapter position to select, which
 * matches it against the header and option constants. Most dialogs read their values from shared
 * preferences when they open. Date format and transfer switches are written on every change, while
 * the password and notification dialogs write only on Save. Values that listener lambdas change
 * after a dialog is built live in fields, not locals. onAttach must run before onCreateView, the
 * host activity must implement both listener interfaces, and analytics exists only after onResume.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityDropboxSettings;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.adapters.AdapterLanguages;
import mic.app.gastosdiarios_clasico.adapters.AdapterSettings;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.models.ModelLanguage;
import mic.app.gastosdiarios_clasico.utils.AlarmNotification;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The radio group listeners switch on R.id values, so the lint check against non-constant resource
 * ids in switch statements is suppressed for the whole class.
 */
@SuppressLint("NonConstantResourceId")
public class FragmentSettings extends Fragment {

    /**
     * Passed to updateImageButton as the resource id 0, which leaves an ImageButton with no image;
     * getTheme uses it to clear every checkmark before drawing the current one.
     */
    private static final int NONE = 0;

    /**
     * select receives the adapter position unchanged, so these numbers must match the row order of
     * the settings list. Headers sit at 0, 5, 8 and 13, and the option constants fill every
     * position from 1 to 20 between them. The declaration order here is not the row order: SYSTEM
     * (8) comes after APPEARANCE (5) in the list.
     */
    private static final int HEADER_BASIC_SETTINGS = 0;
    private static final int HEADER_SYSTEM = 8;
    private static final int HEADER_APPEARANCE = 5;
    private static final int HEADER_OTHERS = 13;

    /**
     * Each option value is a list position too. Changing the row order in the adapter without
     * renumbering these makes taps open the wrong action.
     */
    private static final int OPTION_CATEGORIES = 1;
    private static final int OPTION_CURRENCIES = 2;
    private static final int OPTION_DATE_TIME = 3;
    private static final int OPTION_TRANSFERS = 4;
    private static final int OPTION_THEMES = 6;
    private static final int OPTION_LANGUAGES = 7;
    private static final int OPTION_DATABASE = 9;
    private static final int OPTION_PASSWORD = 10;
    private static final int OPTION_DROPBOX = 11;
    private static final int OPTION_NOTIFICATIONS = 12;
    private static final int OPTION_DEVELOPMENT = 14;
    private static final int OPTION_ABOUT_PRO = 15;
    private static final int OPTION_RATE_APP = 16;
    private static final int OPTION_ABOUT = 17;
    private static final int OPTION_HELP = 18;
    private static final int OPTION_PRIVACY_POLICY = 19;
    private static final int OPTION_TERMS_OF_USE = 20;

    /**
     * Set in onAttach from the attaching context and used for views outside this fragment's
     * layout, such as the title bar and layout inflation for tablet dialogs.
     */
    private Activity activity;
    /**
     * Created in onCreateView; changeLanguage calls notifyDataSetChanged on it so the rows are
     * drawn again with strings from the new locale.
     */
    private AdapterSettings adapter;
    private Context context;
    private CustomDialog customDialog;
    private Functions functions;
    private PurchaseManager purchaseManager;
    /**
     * Both listeners are the host activity, cast in onAttach, so they are valid for as long as the
     * fragment is attached.
     */
    private OnChangeIconListener listenerIcon;
    private OnChangeThemeListener listenerTheme;
    /**
     * Assigned in onCreateView and assigned again in setTheme, after the theme has restyled the
     * main layout.
     */
    private RecyclerView recyclerView;
    /**
     * Created in onResume, not onCreateView, so setTheme relies on the fragment having been
     * resumed before a color button can be tapped.
     */
    private SetAnalytics analytics;
    private SharedPreferences preferences;
    private Theme theme;
    /**
     * These swatch buttons belong to the most recent color dialog. showDialogChangeColors binds
     * them and getTheme reads them, so getTheme only works after that binding.
     */
    private ImageButton buttonGradientBlack;
    private ImageButton buttonGradientBlue;
    private ImageButton buttonGradientGreen;
    private ImageButton buttonGradientPink;
    private ImageButton buttonGradientPurple;
    private ImageButton buttonGradientRed;
    private ImageButton buttonGradientWhite;
    private ImageButton buttonGradientYellow;
    private ImageButton buttonSolidBlack;
    private ImageButton buttonSolidBlue;
    private ImageButton buttonSolidGreen;
    private ImageButton buttonSolidPink;
    private ImageButton buttonSolidPurple;
    private ImageButton buttonSolidRed;
    private ImageButton buttonSolidWhite;
    private ImageButton buttonSolidYellow;
    /**
     * The text of the last string picked in showDialogStrings. sendSuggestionTranslation compares
     * the edited text against it to reject an unchanged suggestion.
     */
    private String originalString = "";
    /**
     * Working copies for the notification dialog, loaded from preferences each time it opens.
     * Hours stay within 0–23 and minutes within 0–59 because the arrow listeners wrap around.
     */
    private boolean isNotificationEnabled;
    private int notificationHours;
    private int notificationMinutes;
    /**
     * Working copies for the password dialog. updateSelector and the biometric switch change them,
     * and savePassword persists them.
     */
    private boolean isPasswordEnabled;
    private boolean isPasswordBiometric;
    /**
     * Switch states for the transfer dialog. The first four are loaded and saved under their own
     * preference keys; the fifth is reset to true each time the dialog opens and is never written.
     */
    private boolean isTransfer01;
    private boolean isTransfer02;
    private boolean isTransfer03;
    private boolean isTransfer04;
    private boolean isTransfer05;


    /**
     * Runs after the biometric switch has already flipped isPasswordBiometric, so it only checks
     * anything when the flag has just been turned on. Both password fields must hold text. If
     * either is empty, a toast is shown and the flag goes back to false. Otherwise the device is
     * asked whether weak biometrics can be used. For example, with both fields filled but no
     * fingerprint enrolled, the none-enrolled case shows its message and resets the flag. The
     * final setSwitch always redraws the switch from the resulting flag.
     */
    private void authenticateWithBiometric(ImageView imageBiometric, EditText editPassword1, EditText editPassword2) {
        if (isPasswordBiometric) {
            if (editPassword1.getText().toString().isEmpty()
                    || editPassword2.getText().toString().isEmpty()) {
                functions.toast(R.string.biometric_message_01);
                isPasswordBiometric = false;
            } else {
                BiometricManager biometricManager = BiometricManager.from(context);
                // No hardware, nothing enrolled and hardware unavailable each show their own
                // message and turn the option back off. Success keeps it on. The remaining
                // statuses leave the flag as it was.
                switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        functions.toast(R.string.biometric_error_02);
                        isPasswordBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        functions.toast(R.string.biometric_error_03);
                        isPasswordBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        functions.toast(R.string.biometric_error_01);
                        isPasswordBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                    case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                    case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                        break;
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        isPasswordBiometric = true;
                        break;
                }
            }
        }
        setSwitch(imageBiometric, isPasswordBiometric);
    }


    /**
     * The code is stored before the locale changes, so getLanguages can mark the right entry the
     * next time the dialog opens.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void changeLanguage(ModelLanguage model) {
        preferences.edit().putString("application_language", model.getCode()).apply();
        // Get the selected language
        if (model.getKey() == R.string.language_default) {
            // Follow system locale
            Lingver.getInstance().setFollowSystemLocale(context);
        } else {
            Lingver.getInstance().setLocale(context, model.getCode());
        }
        // Rebinds the settings rows so their labels are fetched again in the new language.
        adapter.notifyDataSetChanged();

        // The title view belongs to the host activity's layout, not this fragment's, so it is
        // reset here by hand to the translated settings title.
        TextView textTitle = activity.findViewById(R.id.textTitle);
        textTitle.setText(R.string.title_settings);
    }


    /**
     * Replaces the swatch image and stops it reacting to taps. This must run after
     * setOnClickListener, because setting a click listener makes a view clickable again and would
     * undo this call.
     */
    private void disableButton(ImageButton imageButton) {
        imageButton.setImageResource(R.drawable.white_password);
        imageButton.setClickable(false);
    }


    /**
     * Builds the language list with the default entry fixed at the top and every named language
     * after it. Named languages are sorted by their getValue text, ignoring case. Since that value
     * comes from context.getString, the order can change with the current locale.
     */
    private List<ModelLanguage> getLanguages() {
        List<ModelLanguage> list = new ArrayList<>();
        List<ModelLanguage> listAux = new ArrayList<>();
        addLanguage(list, "", R.string.language_default);
        addLanguage(listAux, "ca", R.string.language_catalan);
        addLanguage(listAux, "de", R.string.language_german);
        addLanguage(listAux, "en", R.string.language_english);
        addLanguage(listAux, "es", R.string.language_spanish);
        addLanguage(listAux, "fr", R.string.language_french);
        addLanguage(listAux, "in", R.string.language_indonesian);
        addLanguage(listAux, "it", R.string.language_italian);
        addLanguage(listAux, "ko", R.string.language_korean);
        addLanguage(listAux, "pt", R.string.language_portuguese);
        addLanguage(listAux, "ro", R.string.language_romanian);
        addLanguage(listAux, "ru", R.string.language_russian);
        addLanguage(listAux, "uk", R.string.language_ukrainian);
        addLanguage(listAux, "zh", R.string.language_chinese);
        Collections.sort(listAux, (object1, object2)
                -> object1.getValue().compareToIgnoreCase(object2.getValue()));
        list.addAll(listAux);
        // Get the code of selected element
        String appLanguageCode = preferences.getString("application_language", "");
        Log.i("LANGUAGE_CODE", "code: " + appLanguageCode);
        // Every entry whose code equals the saved preference is marked selected, which
        // AdapterLanguages can then show in the dialog.
        for (ModelLanguage model : list) {
            if (appLanguageCode.equals(model.getCode())) {
                model.setSelected(true);
            }
        }
        return list;
    }


    /**
     * Builds the fixed, ordered list of contributor and translation credits for the development
     * dialog, each taken from a string resource.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> list = new ArrayList<>();
        list.add(new ModelContribution(context.getString(R.string.contact_collaborators)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_01)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_02)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_03)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_04)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_05)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_06)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_07)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_08)));
        return list;
    }


    /**
     * Clears the checkmark from all sixteen swatches, then draws one on the swatch whose name
     * matches the saved color. A saved value matching none of the names leaves all swatches
     * unmarked. The pink, white and yellow swatches use the black checkmark; the rest use the grey
     * one.
     */
    private void getTheme() {
        String color = preferences.getString("color_app", "gradient_black");
        updateImageButton(buttonGradientBlack, NONE);
        updateImageButton(buttonGradientBlue, NONE);
        updateImageButton(buttonGradientGreen, NONE);
        updateImageButton(buttonGradientPink, NONE);
        updateImageButton(buttonGradientPurple, NONE);
        updateImageButton(buttonGradientRed, NONE);
        updateImageButton(buttonGradientWhite, NONE);
        updateImageButton(buttonGradientYellow, NONE);
        updateImageButton(buttonSolidBlack, NONE);
        updateImageButton(buttonSolidBlue, NONE);
        updateImageButton(buttonSolidGreen, NONE);
        updateImageButton(buttonSolidPink, NONE);
        updateImageButton(buttonSolidPurple, NONE);
        updateImageButton(buttonSolidRed, NONE);
        updateImageButton(buttonSolidWhite, NONE);
        updateImageButton(buttonSolidYellow, NONE);
        if (color.equals("gradient_black")) {
            updateImageButton(buttonGradientBlack, R.drawable.check_grey);
        }
        if (color.equals("gradient_blue")) {
            updateImageButton(buttonGradientBlue, R.drawable.check_grey);
        }
        if (color.equals("gradient_green")) {
            updateImageButton(buttonGradientGreen, R.drawable.check_grey);
        }
        if (color.equals("gradient_pink")) {
            updateImageButton(buttonGradientPink, R.drawable.check_black);
        }
        if (color.equals("gradient_purple")) {
            updateImageButton(buttonGradientPurple, R.drawable.check_grey);
        }
        if (color.equals("gradient_red")) {
            updateImageButton(buttonGradientRed, R.drawable.check_grey);
        }
        if (color.equals("gradient_white")) {
            updateImageButton(buttonGradientWhite, R.drawable.check_black);
        }
        if (color.equals("gradient_yellow")) {
            updateImageButton(buttonGradientYellow, R.drawable.check_black);
        }
        if (color.equals("solid_black")) {
            updateImageButton(buttonSolidBlack, R.drawable.check_grey);
        }
        if (color.equals("solid_blue")) {
            updateImageButton(buttonSolidBlue, R.drawable.check_grey);
        }
        if (color.equals("solid_green")) {
            updateImageButton(buttonSolidGreen, R.drawable.check_grey);
        }
        if (color.equals("solid_pink")) {
            updateImageButton(buttonSolidPink, R.drawable.check_black);
        }
        if (color.equals("solid_purple")) {
            updateImageButton(buttonSolidPurple, R.drawable.check_grey);
        }
        if (color.equals("solid_red")) {
            updateImageButton(buttonSolidRed, R.drawable.check_grey);
        }
        if (color.equals("solid_white")) {
            updateImageButton(buttonSolidWhite, R.drawable.check_black);
        }
        if (color.equals("solid_yellow")) {
            updateImageButton(buttonSolidYellow, R.drawable.check_black);
        }
    }


    /**
     * Binds the swatch fields to this dialog's views, marks the current color, and gives each
     * swatch a listener that applies its color name and closes the dialog.
     */
    private void showDialogChangeColors() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_change_colors, true);

        buttonGradientBlack = dialog.findViewById(R.id.buttonGradientBlack);
        buttonGradientBlue = dialog.findViewById(R.id.buttonGradientBlue);
        buttonGradientGreen = dialog.findViewById(R.id.buttonGradientGreen);
        buttonGradientPink = dialog.findViewById(R.id.buttonGradientPink);
        buttonGradientPurple = dialog.findViewById(R.id.buttonGradientPurple);
        buttonGradientRed = dialog.findViewById(R.id.buttonGradientRed);
        buttonGradientWhite = dialog.findViewById(R.id.buttonGradientWhite);
        buttonGradientYellow = dialog.findViewById(R.id.buttonGradientYellow);
        buttonSolidBlack = dialog.findViewById(R.id.buttonSolidBlack);
        buttonSolidBlue = dialog.findViewById(R.id.buttonSolidBlue);
        buttonSolidGreen = dialog.findViewById(R.id.buttonSolidGreen);
        buttonSolidPink = dialog.findViewById(R.id.buttonSolidPink);
        buttonSolidPurple = dialog.findViewById(R.id.buttonSolidPurple);
        buttonSolidRed = dialog.findViewById(R.id.buttonSolidRed);
        buttonSolidWhite = dialog.findViewById(R.id.buttonSolidWhite);
        buttonSolidYellow = dialog.findViewById(R.id.buttonSolidYellow);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        buttonClose.setOnClickListener(view -> dialog.dismiss());
        // Must follow the findViewById calls above, since getTheme writes to these fields and
        // would fail on buttons that are not yet bound.
        getTheme();

        buttonGradientBlack.setOnClickListener(view -> {
            setTheme("gradient_black");
            dialog.dismiss();
        });
        buttonGradientBlue.setOnClickListener(view -> {
            setTheme("gradient_blue");
            dialog.dismiss();
        });
        buttonGradientGreen.setOnClickListener(view -> {
            setTheme("gradient_green");
            dialog.dismiss();
        });
        buttonGradientPink.setOnClickListener(view -> {
            setTheme("gradient_pink");
            dialog.dismiss();
        });
        buttonGradientPurple.setOnClickListener(view -> {
            setTheme("gradient_purple");
            dialog.dismiss();
        });
        buttonGradientRed.setOnClickListener(view -> {
            setTheme("gradient_red");
            dialog.dismiss();
        });
        buttonGradientWhite.setOnClickListener(view -> {
            setTheme("gradient_white");
            dialog.dismiss();
        });
        buttonGradientYellow.setOnClickListener(view -> {
            setTheme("gradient_yellow");
            dialog.dismiss();
        });
        buttonSolidBlack.setOnClickListener(view -> {
            setTheme("solid_black");
            dialog.dismiss();
        });
        buttonSolidBlue.setOnClickListener(view -> {
            setTheme("solid_blue");
            dialog.dismiss();
        });
        buttonSolidGreen.setOnClickListener(view -> {
            setTheme("solid_green");
            dialog.dismiss();
        });
        buttonSolidPink.setOnClickListener(view -> {
            setTheme("solid_pink");
            dialog.dismiss();
        });
        buttonSolidPurple.setOnClickListener(view -> {
            setTheme("solid_purple");
            dialog.dismiss();
        });
        buttonSolidRed.setOnClickListener(view -> {
            setTheme("solid_red");
            dialog.dismiss();
        });
        buttonSolidWhite.setOnClickListener(view -> {
            setTheme("solid_white");
            dialog.dismiss();
        });
        buttonSolidYellow.setOnClickListener(view -> {
            setTheme("solid_yellow");
            dialog.dismiss();
        });
        // Most colors are only available with a license
        if (!purchaseManager.isLicensed()) {
            disableButton(buttonGradientBlue);
            disableButton(buttonGradientGreen);
            disableButton(buttonGradientPink);
            disableButton(buttonGradientPurple);
            disableButton(buttonGradientRed);
            disableButton(buttonGradientWhite);
            disableButton(buttonGradientYellow);
            disableButton(buttonSolidBlue);
            disableButton(buttonSolidGreen);
            disableButton(buttonSolidPink);
            disableButton(buttonSolidPurple);
            disableButton(buttonSolidRed);
            disableButton(buttonSolidYellow);
        }
    }


    /**
     * The adapter and the click listener share the same list instance, so a clicked position
     * indexes straight into the model that was shown.
     */
    private void showDialogChangeLanguage() {
        List<ModelLanguage> list = getLanguages();

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterLanguages(context, list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            changeLanguage(list.get(position));
            dialog.dismiss();
        });
    }


    /**
     * Loads the three stored formats, with dd/mm/yyyy, 12-hour time and Sunday as defaults, and
     * checks the matching radio buttons. A stored value matching none of the options leaves that
     * group unchecked.
     */
    private void showDialogDateFormat() {
        String dateFormat = preferences.getString("date_format", "dd/mm/yyyy");
        String timeFormat = preferences.getString("time_format", "12:00 pm");
        String weekStartDay = preferences.getString("week_start_day", "sunday");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_date_format, true);
        customDialog.setTitleDialog(R.id.titleDialog2);
        customDialog.setRadioButtonDialog(R.id.radioDate1);
        customDialog.setRadioButtonDialog(R.id.radioDate2);
        customDialog.setRadioButtonDialog(R.id.radioDate3);
        customDialog.setRadioButtonDialog(R.id.radioTime1);
        customDialog.setRadioButtonDialog(R.id.radioTime2);
        customDialog.setRadioButtonDialog(R.id.radioWeek1);
        customDialog.setRadioButtonDialog(R.id.radioWeek2);
        RadioGroup radioDate = dialog.findViewById(R.id.radioDate);
        RadioGroup radioTime = dialog.findViewById(R.id.radioTime);
        RadioGroup radioWeek = dialog.findViewById(R.id.radioWeek);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // The initial check calls happen before the change listeners are attached, so opening the
        // dialog does not write the stored values back.
        if (dateFormat.equals("dd/mm/yyyy")) {
            radioDate.check(R.id.radioDate1);
        }
        if (dateFormat.equals("mm/dd/yyyy")) {
            radioDate.check(R.id.radioDate2);
        }
        if (dateFormat.equals("yyyy/mm/dd")) {
            radioDate.check(R.id.radioDate3);
        }
        if (timeFormat.equals("12:00 pm")) {
            radioTime.check(R.id.radioTime1);
        } else if (timeFormat.equals("24:00 hrs")) {
            radioTime.check(R.id.radioTime2);
        }
        if (weekStartDay.equals("sunday")) {
            radioWeek.check(R.id.radioWeek1);
        }
        if (weekStartDay.equals("monday")) {
            radioWeek.check(R.id.radioWeek2);
        }

        // Each selection is written to preferences at once. The close button only dismisses, so
        // there is nothing to cancel or undo.
        radioDate.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioDate1:
                    preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                    break;
                case R.id.radioDate2:
                    preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                    break;
                case R.id.radioDate3:
                    preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                    break;
            }
        });

        radioTime.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioTime1:
                    preferences.edit().putString("time_format", "12:00 pm").apply();
                    break;
                case R.id.radioTime2:
                    preferences.edit().putString("time_format", "24:00 hrs").apply();
                    break;
            }
        });

        radioWeek.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioWeek1:
                    preferences.edit().putString("week_start_day", "sunday").apply();
                    break;
                case R.id.radioWeek2:
                    preferences.edit().putString("week_start_day", "monday").apply();
                    break;
            }
        });

        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Tablet-landscape version of the development screen: fragment_development is inflated into
     * the dialog's frame container. A local Theme wraps the inflated view so its text, buttons and
     * list are styled inside the dialog.
     */
    private void showDialogDevelopment() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);
        TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        ViewGroup frameLayout = dialog.findViewById(R.id.frameContainer);
        View scrollView = activity.getLayoutInflater().inflate(R.layout.fragment_development, frameLayout);
        Theme theme = new Theme(context, scrollView);
        TextView text1 = theme.setTextView(R.id.text1);
        TextView text2 = theme.setTextView(R.id.text2);
        TextView text3 = theme.setTextView(R.id.text3);
        Button buttonFAQ = theme.setButton(R.id.buttonFAQ);
        Button buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
        Button buttonTranslations = theme.setButton(R.id.buttonTranslations);

        textTitle.setText(R.string.title_contact);
        theme.setHeaderText(R.id.textContributions);
        ListView listView = theme.setListView(R.id.listContributions);
        listView.setAdapter(new AdapterContribution(context, getListContributions()));

        buttonFAQ.setOnClickListener(view -> functions.openFAQ());
        // Asks first whether the user has read the FAQ (showDialogReadFAQ) before offering the
        // suggestion form.
        buttonSuggestions.setOnClickListener(view -> showDialogReadFAQ());
        buttonTranslations.setOnClickListener(view -> showDialogTranslations());

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Tablet-landscape version of the help screen, inflated into the dialog frame the same way as
     * the development dialog and styled through its own Theme.
     */
    private void showDialogHelp() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);
        TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        ViewGroup frameLayout = dialog.findViewById(R.id.frameContainer);
        View scrollView = activity.getLayoutInflater().inflate(R.layout.fragment_help, frameLayout);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonOk);
        Theme theme = new Theme(context, scrollView);
        theme.setDialogScrollView(R.id.scrollMain);
        TextView text1 = theme.setTextView(R.id.text1);
        TextView text2 = theme.setTextView(R.id.text2);
        TextView titleAddIncome = theme.setTextView(R.id.title_add_income);
        TextView titleAddExpense = theme.setTextView(R.id.title_add_expense);
        TextView titleMovementList = theme.setTextView(R.id.title_movement_list);
        TextView titleBudgets = theme.setTextView(R.id.title_budgets);
        TextView titleReportByDate = theme.setTextView(R.id.title_report_by_date);
        TextView titleReportByCategory = theme.setTextView(R.id.title_report_by_category);
        TextView titleAgenda = theme.setTextView(R.id.title_agenda);
        TextView titleAccounts = theme.setTextView(R.id.title_accounts);
        TextView titleFrequentRecords = theme.setTextView(R.id.title_frequent_records);
        TextView titleSettings = theme.setTextView(R.id.title_settings);
        TextView textAddIncome = theme.setTextView(R.id.text_add_income);
        TextView textAddExpense = theme.setTextView(R.id.text_add_expense);
        TextView textMovementList = theme.setTextView(R.id.text_movement_list);
        TextView textBudgets = theme.setTextView(R.id.text_budgets);
        TextView textReportByDate = theme.setTextView(R.id.text_report_by_date);
        TextView textReportByCategory = theme.setTextView(R.id.text_report_by_category);
        TextView textAgenda = theme.setTextView(R.id.text_agenda);
        TextView textAccounts = theme.setTextView(R.id.text_accounts);
        TextView textFrequentRecords = theme.setTextView(R.id.text_frequent_records);
        TextView textSettings = theme.setTextView(R.id.text_settings);
        LinearLayout layoutHelpPRO = scrollView.findViewById(R.id.layoutHelpPRO);
        // The help section in layoutHelpPRO stays visible only when functions.isScreenPRO reports
        // true; otherwise it is removed from the layout.
        if (!functions.isScreenPRO()) {
            layoutHelpPRO.setVisibility(View.GONE);
        }

        textTitle.setText(R.string.title_help);
        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Loads the notification settings, defaulting to enabled at 20:30, into fields that the
     * listeners below change. Nothing is persisted until Save; Close simply drops the edits, and
     * the next open reloads from preferences.
     */
    private void showDialogNotifications() {
        // Get preferences
        isNotificationEnabled = preferences.getBoolean("notifications_enabled", true);
        notificationHours = preferences.getInt("notification_hours", 20);
        notificationMinutes = preferences.getInt("notification_minutes", 30);
        // Build dialog
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_notifications, true);
        RelativeLayout layoutTitle = dialog.findViewById(R.id.layoutTitle);
        LinearLayout layoutHours = dialog.findViewById(R.id.layoutHours);
        LinearLayout layoutMinutes = dialog.findViewById(R.id.layoutMinutes);
        layoutTitle.setBackgroundResource(theme.getBackgroundColor());
        layoutHours.setBackgroundResource(theme.getRowBackgroundResource());
        layoutMinutes.setBackgroundResource(theme.getRowBackgroundResource());

        ImageView imageSwitch = dialog.findViewById(R.id.imageSwitch);
        ImageView imageHoursUp = customDialog.setImageDialog(R.id.imageHoursUp);
        ImageView imageHoursDown = customDialog.setImageDialog(R.id.imageHoursDown);
        ImageView imageMinutesUp = customDialog.setImageDialog(R.id.imageMinutesUp);
        ImageView imageMinutesDown = customDialog.setImageDialog(R.id.imageMinutesDown);
        TextView textPoints = customDialog.setTextDialog(R.id.textPoints);
        TextView textHrs = customDialog.setTextDialog(R.id.textHrs);
        TextView textHours = customDialog.setTextDialog(R.id.textHours);
        TextView textMinutes = customDialog.setTextDialog(R.id.textMinutes);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        int colorTextOn = theme.getColor(R.color.black);
        int colorTextOff = theme.getColor(R.color.grey_500);

        // The switch image and the hour and minute text colors show the enabled state; the same
        // update runs again in the toggle listener.
        if (isNotificationEnabled) {
            imageSwitch.setImageResource(R.drawable.switch_on_small);
            textHours.setTextColor(colorTextOn);
            textMinutes.setTextColor(colorTextOn);
        } else {
            imageSwitch.setImageResource(R.drawable.switch_off_small);
            textHours.setTextColor(colorTextOff);
            textMinutes.setTextColor(colorTextOff);
        }

        textHours.setText(functions.doubleDigit(notificationHours));
        textMinutes.setText(functions.doubleDigit(notificationMinutes));

        imageSwitch.setOnClickListener(view -> {
            isNotificationEnabled = !isNotificationEnabled;
            if (isNotificationEnabled) {
                imageSwitch.setImageResource(R.drawable.switch_on_small);
                textHours.setTextColor(colorTextOn);
                textMinutes.setTextColor(colorTextOn);
            } else {
                imageSwitch.setImageResource(R.drawable.switch_off_small);
                textHours.setTextColor(colorTextOff);
                textMinutes.setTextColor(colorTextOff);
            }
        });

        // Each arrow wraps around instead of stopping at a limit. For example, 23 tapped up
        // becomes 0, 0 tapped down becomes 23, and 59 minutes tapped up becomes 0.
        imageHoursUp.setOnClickListener(view -> {
            notificationHours = notificationHours >= 23 ? 0 : notificationHours + 1;
            textHours.setText(functions.doubleDigit(notificationHours));
        });
        imageHoursDown.setOnClickListener(view -> {
            notificationHours = notificationHours <= 0 ? 23 : notificationHours - 1;
            textHours.setText(functions.doubleDigit(notificationHours));
        });
        imageMinutesUp.setOnClickListener(view -> {
            notificationMinutes = notificationMinutes >= 59 ? 0 : notificationMinutes + 1;
            textMinutes.setText(functions.doubleDigit(notificationMinutes));
        });
        imageMinutesDown.setOnClickListener(view -> {
            notificationMinutes = notificationMinutes <= 0 ? 59 : notificationMinutes - 1;
            textMinutes.setText(functions.doubleDigit(notificationMinutes));
        });

        // When enabled, the alarm is set for the chosen time. When disabled, the disabled flag is
        // written and the alarm cancelled. In both cases alarmNotification.save then receives the
        // time and the enabled state.
        buttonSave.setOnClickListener(view -> {
            AlarmNotification alarmNotification = new AlarmNotification(context, true);
            if (isNotificationEnabled) {
                alarmNotification.set(notificationHours, notificationMinutes);
            } else {
                preferences.edit().putBoolean("notifications_enabled", false).apply();
                alarmNotification.cancel();
            }
            alarmNotification.save(notificationHours, notificationMinutes, isNotificationEnabled);
            dialog.dismiss();
        });

        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Loads the stored password state, fills both password fields and the email field, and sets up
     * the switch and selector to match. Tapping enabled or disabled only changes the dialog and
     * the fields; preferences change only through savePassword.
     */
    private void showDialogPassword() {
        // Variables & preferences
        isPasswordEnabled = preferences.getBoolean("password_enabled", false);
        isPasswordBiometric = preferences.getBoolean("password_biometric", false);
        String password = preferences.getString("password", "");
        String email = preferences.getString("password_email", "");

        // Build dialog
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_password, true);
        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        TextView text3 = customDialog.setTextDialog(R.id.text3);
        TextView text4 = customDialog.setTextDialog(R.id.text4);
        TextView text5 = customDialog.setTextDialog(R.id.text5);
        LinearLayout layoutSelector = dialog.findViewById(R.id.layoutSelector);
        layoutSelector.setBackgroundResource(R.color.grey_800);
        TextView textEnabled = theme.setSelector(dialog, R.id.textEnabled);
        TextView textDisabled = theme.setSelector(dialog, R.id.textDisabled);
        EditText editPassword1 = dialog.findViewById(R.id.editPassword1);
        EditText editPassword2 = dialog.findViewById(R.id.editPassword2);
        EditText editEmail = dialog.findViewById(R.id.editEmail);
        ImageView imageBiometric = dialog.findViewById(R.id.imageBiometric);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        editPassword1.setText(password);
        editPassword2.setText(password);
        editEmail.setText(email);
        setSwitch(imageBiometric, isPasswordBiometric);
        updateSelector(isPasswordEnabled, textEnabled, textDisabled, editPassword1, editPassword2, editEmail, imageBiometric);
        // Below API 23 the biometric row is hidden, so the switch cannot be toggled there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            View layoutBiometric = dialog.findViewById(R.id.layoutBiometric);
            layoutBiometric.setVisibility(View.GONE);
        }

        textEnabled.setOnClickListener(v -> updateSelector(true, textEnabled, textDisabled, editPassword1, editPassword2, editEmail, imageBiometric));
        textDisabled.setOnClickListener(v -> updateSelector(false, textEnabled, textDisabled, editPassword1, editPassword2, editEmail, imageBiometric));
        // The flag is flipped before authenticateWithBiometric runs, because that method only
        // validates when the flag is true and may reset it.
        imageBiometric.setOnClickListener(v -> {
            isPasswordBiometric = !isPasswordBiometric;
            authenticateWithBiometric(imageBiometric, editPassword1, editPassword2);
        });
        buttonSave.setOnClickListener(v -> savePassword(dialog, editPassword1, editPassword2, editEmail));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }


    /**
     * Shows the rating prompt with each star running its own animation. OK first tries the market
     * scheme for the app's package. If no app handles it, an ActivityNotFoundException sends the
     * same package to the store's web address instead.
     */
    private void showDialogRateApp() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);
        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        ImageView imageStar01 = dialog.findViewById(R.id.imageStar01);
        ImageView imageStar02 = dialog.findViewById(R.id.imageStar02);
        ImageView imageStar03 = dialog.findViewById(R.id.imageStar03);
        ImageView imageStar04 = dialog.findViewById(R.id.imageStar04);
        ImageView imageStar05 = dialog.findViewById(R.id.imageStar05);
        startAnimation(imageStar01, imageStar02, imageStar03, imageStar04, imageStar05);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonOk.setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
            }
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Confirm dialog before suggestions: OK continues to the suggestion form, and Cancel opens the
     * FAQ instead. Each button dismisses this dialog before opening the next one.
     */
    private void showDialogReadFAQ() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_14);
        buttonOk.setOnClickListener(view -> {
            dialog.dismiss();
            showDialogSuggestions();
        });
        buttonCancel.setOnClickListener(view -> {
            dialog.dismiss();
            functions.openFAQ();
        });
    }


    /**
     * Lists the strings from functions.getListStrings. Picking one records it in originalString
     * and puts it into the edit field, so the user edits a copy of the original text.
     */
    private void showDialogStrings(EditText editText) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> list = functions.getListStrings();
        ListView listView = dialog.findViewById(R.id.listView);

        listView.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            originalString = list.get(position);
            editText.setText(originalString);
            dialog.dismiss();
        });
    }


    /**
     * Suggestion form with the subject row hidden and the recipient fixed to the support address
     * and locked. The send button starts disabled and is handed, with the body field, to the
     * watcher from functions.getWatcher.
     */
    private void showDialogSuggestions() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);
        TextView textSendTo = customDialog.setTextDialog(R.id.textSendTo);
        View layoutSubject = dialog.findViewById(R.id.layoutSubject);
        layoutSubject.setVisibility(View.GONE);
        final EditText editSendTo = dialog.findViewById(R.id.editSendTo);
        editSendTo.setText(R.string.support_email);
        editSendTo.setEnabled(false);
        final EditText editBody = dialog.findViewById(R.id.editBody);
        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonSend.setEnabled(false);
        editBody.addTextChangedListener(functions.getWatcher(editBody, buttonSend));
        buttonSend.setOnClickListener(view -> sendSuggestion(editBody, dialog));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Shows the transfer switches. Each of the first four writes its preference at once when
     * tapped. The fifth row is hidden, and its switch only changes the in-memory flag.
     */
    private void showDialogTransfers() {
        // Build dialog
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfers_config, true);
        TextView textInfo = customDialog.setTextDialog(R.id.textInfo);
        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        TextView text3 = customDialog.setTextDialog(R.id.text3);
        TextView text4 = customDialog.setTextDialog(R.id.text4);
        TextView text5 = customDialog.setTextDialog(R.id.text5);
        ImageView imageSwitchTransfer01 = dialog.findViewById(R.id.imageSwitchTransfer01);
        ImageView imageSwitchTransfer02 = dialog.findViewById(R.id.imageSwitchTransfer02);
        ImageView imageSwitchTransfer03 = dialog.findViewById(R.id.imageSwitchTransfer03);
        ImageView imageSwitchTransfer04 = dialog.findViewById(R.id.imageSwitchTransfer04);
        ImageView imageSwitchTransfer05 = dialog.findViewById(R.id.imageSwitchTransfer05);
        RelativeLayout layoutTransfer05 = dialog.findViewById(R.id.layoutTransfer05);
        layoutTransfer05.setVisibility(View.GONE);

        // Get preferences
        isTransfer01 = preferences.getBoolean("transfers_reports_by_date", true);
        isTransfer02 = preferences.getBoolean("transfers_reports_by_category", true);
        isTransfer03 = preferences.getBoolean("transfers_summaries", true);
        isTransfer04 = preferences.getBoolean("transfers_budgets", true);
        isTransfer05 = true;
        setSwitch(imageSwitchTransfer01, isTransfer01);
        setSwitch(imageSwitchTransfer02, isTransfer02);
        setSwitch(imageSwitchTransfer03, isTransfer03);
        setSwitch(imageSwitchTransfer04, isTransfer04);
        setSwitch(imageSwitchTransfer05, true);

        // Listeners
        imageSwitchTransfer01.setOnClickListener(view -> {
            isTransfer01 = !isTransfer01;
            setSwitch(imageSwitchTransfer01, isTransfer01);
            preferences.edit().putBoolean("transfers_reports_by_date", isTransfer01).apply();
        });

        imageSwitchTransfer02.setOnClickListener(view -> {
            isTransfer02 = !isTransfer02;
            setSwitch(imageSwitchTransfer02, isTransfer02);
            preferences.edit().putBoolean("transfers_reports_by_category", isTransfer02).apply();
        });

        imageSwitchTransfer03.setOnClickListener(view -> {
            isTransfer03 = !isTransfer03;
            setSwitch(imageSwitchTransfer03, isTransfer03);
            preferences.edit().putBoolean("transfers_summaries", isTransfer03).apply();
        });

        imageSwitchTransfer04.setOnClickListener(view -> {
            isTransfer04 = !isTransfer04;
            setSwitch(imageSwitchTransfer04, isTransfer04);
            preferences.edit().putBoolean("transfers_budgets", isTransfer04).apply();
        });

        imageSwitchTransfer05.setOnClickListener(view -> {
            isTransfer05 = !isTransfer05;
            setSwitch(imageSwitchTransfer05, isTransfer05);
        });

        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Translation suggestion form: the string button opens the picker that fills editString and
     * originalString, and send validates against them.
     */
    private void showDialogTranslations() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_translate, true);
        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        Button buttonString = customDialog.setSpinnerDialog(R.id.buttonString);
        final EditText editString = dialog.findViewById(R.id.editString);
        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonString.setOnClickListener(view -> showDialogStrings(editString));
        buttonSend.setOnClickListener(view -> sendSuggestionTranslation(editString, dialog));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }


    /**
     * Full-screen development page used when the device is not a tablet in landscape; the slide
     * animation is applied to the activity start just requested.
     */
    private void startActivityDevelopment() {
        startActivity(new Intent(context, ActivityDevelopment.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }


    /**
     * Full-screen help page for the non-tablet case, opened with the same slide-in transition.
     */
    private void startActivityHelp() {
        startActivity(new Intent(context, ActivityHelp.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }


    /**
     * Loads five separate animation resources, one per star, so each star runs its own animation.
     */
    private void startAnimation(ImageView imageStar01, ImageView imageStar02, ImageView imageStar03, ImageView imageStar04, ImageView imageStar05) {
        Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
        Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
        Animation anim3 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
        Animation anim4 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
        Animation anim5 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);
        imageStar01.startAnimation(anim1);
        imageStar02.startAnimation(anim2);
        imageStar03.startAnimation(anim3);
        imageStar04.startAnimation(anim4);
        imageStar05.startAnimation(anim5);
    }


    /**
     * Turns the password form on or off: the two password fields and the email field follow the
     * choice, and the chosen label gets the blue background while the other's background resource
     * is set to 0. Turning it off also clears both password fields and turns off biometrics, but
     * keeps the email.
     */
    private void updateSelector(boolean check, TextView enabled, TextView disabled, EditText password1, EditText password2, EditText email, ImageView imageBiometric) {
        password1.setEnabled(check);
        password2.setEnabled(check);
        email.setEnabled(check);
        isPasswordEnabled = check;
        if (check) {
            enabled.setBackgroundResource(R.drawable.button_gradient_blue);
            disabled.setBackgroundResource(0);
            // Puts the cursor in the first password field when the form becomes active.
            password1.requestFocus();
        } else {
            enabled.setBackgroundResource(0);
            disabled.setBackgroundResource(R.drawable.button_gradient_blue);
            password1.setText("");
            password2.setText("");
            setSwitch(imageBiometric, false);
            isPasswordBiometric = false;
        }
    }


    /**
     * Checks the form and stores the result. When the password is enabled, an empty password or
     * one containing a space shows the same attention message and returns early with the dialog
     * still open. For example, "ab c" gives indexOf(" ") = 2, so it is rejected.
     */
    private void savePassword(Dialog dialog, EditText editPassword1, EditText editPassword2, EditText editEmail) {
        String password = editPassword1.getText().toString();
        String contentSpaces = " ";
        int position = password.indexOf(contentSpaces);

        if (isPasswordEnabled) {

            if (password.equals("")) {
                customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                return;
            }

            if (position > -1) {
                customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                return;
            }

            // Only matching fields are stored, together with the biometric flag and email; the
            // confirmation text depends on whether biometrics are on. On a mismatch a different
            // message appears and the dialog stays open.
            if (password.equals(editPassword2.getText().toString())) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("password_enabled", true);
                editor.putBoolean("password_biometric", isPasswordBiometric);
                editor.putString("password", password);
                editor.putString("password_email", editEmail.getText().toString());
                editor.apply();
                int message = isPasswordBiometric ? R.string.biometric_message_02 : R.string.message_information_03;
                customDialog.showDialog(message, "", R.layout.dialog_information);
                dialog.dismiss();
            } else {
                customDialog.showDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
            }

        } else {
            // Disabling wipes all four password preferences, whatever the fields currently
            // contain.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("password_enabled", false);
            editor.putBoolean("password_biometric", false);
            editor.putString("password", "");
            editor.putString("password_email", "");
            editor.apply();
            dialog.dismiss();
        }

        // Tells the host to refresh its icon. This runs after a save, a disable and a mismatch,
        // but not after the early returns above.
        listenerIcon.updateIcon();
    }


    /**
     * Maps a list position to its action. Header rows do nothing, and a position matching no
     * constant also does nothing. OPTION_DROPBOX opens its settings only with a license and
     * otherwise shows the license-required dialog. Development and help open as dialogs on a
     * landscape tablet and as full activities elsewhere.
     */
    private void select(int option) {
        switch (option) {
            case HEADER_BASIC_SETTINGS:
            case HEADER_APPEARANCE:
            case HEADER_SYSTEM:
            case HEADER_OTHERS:
                break;
            case OPTION_CATEGORIES:
                optionEditCategories();
                break;
            case OPTION_CURRENCIES:
                optionCurrencyFormat();
                break;
            case OPTION_DATE_TIME:
                showDialogDateFormat();
                break;
            case OPTION_TRANSFERS:
                showDialogTransfers();
                break;
            case OPTION_THEMES:
                showDialogChangeColors();
                break;
            case OPTION_LANGUAGES:
                showDialogChangeLanguage();
                break;
            case OPTION_DATABASE:
                optionDatabase();
                break;
            case OPTION_PASSWORD:
                showDialogPassword();
                break;
            case OPTION_DROPBOX:
                if (purchaseManager.isLicensed()) {
                    optionDropboxSettings();
                } else {
                    customDialog.showDialogLicenseRequired();
                }
                break;
            case OPTION_NOTIFICATIONS:
                showDialogNotifications();
                break;
            case OPTION_DEVELOPMENT:
                boolean isTablet = functions.isTabletLandscape();
                if (isTablet) {
                    showDialogDevelopment();
                } else {
                    startActivityDevelopment();
                }
                break;
            case OPTION_ABOUT_PRO:
                optionAboutPRO();
                break;
            case OPTION_RATE_APP:
                showDialogRateApp();
                break;
            case OPTION_ABOUT:
                customDialog.showDialogAbout();
                break;
            case OPTION_HELP:
                boolean isTabletLandscape = functions.isTabletLandscape();
                if (isTabletLandscape) {
                    showDialogHelp();
                } else {
                    startActivityHelp();
                }
                break;
            case OPTION_PRIVACY_POLICY:
                openLink("https://app-vendor.example/noticeofprivacy/");
                break;
            case OPTION_TERMS_OF_USE:
                openLink("https://app-vendor.example/termsandconditions/");
                break;
        }
    }


    /**
     * Opens the link in whatever app handles ACTION_VIEW; if none is installed, a long toast is
     * shown instead of crashing.
     */
    private void openLink(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.message_attention_35, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens the license purchase screen with a slide-up entrance instead of the sideways slide
     * used by the other settings screens.
     */
    private void optionAboutPRO() {
        startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }


    private void optionCurrencyFormat() {
        startActivity(new Intent(activity, ActivityCurrencyFormat.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }


    private void optionDatabase() {
        startActivity(new Intent(context, ActivityDatabase.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }


    private void optionDropboxSettings() {
        startActivity(new Intent(activity, ActivityDropboxSettings.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }


    /**
     * Both preferences are written before startActivity, so the values are already in place when
     * the category editor starts.
     */
    private void optionEditCategories() {
        preferences.edit().putBoolean("hide_tab_layout", false).apply();
        preferences.edit().putString("fragment_add_sign", "-").apply();

        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }


    /**
     * The mail body is the user's text, then a blank line, then device info, and the subject is
     * the app name and version. The message/rfc822 type limits the chooser to mail apps, and the
     * dialog closes once the chooser is launched.
     */
    private void sendSuggestion(EditText editText, Dialog dialog) {
        // Get the info
        String body = editText.getText().toString() + "\n \n" + functions.getDeviceInfo();
        // Intent to send Email
        Intent sendMail = new Intent(Intent.ACTION_SEND);
        String[] recipients = new String[]{context.getString(R.string.support_email)};
        sendMail.putExtra(Intent.EXTRA_EMAIL, recipients);
        sendMail.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        sendMail.putExtra(Intent.EXTRA_TEXT, body);
        sendMail.setType("message/rfc822");
        startActivity(Intent.createChooser(sendMail, context.getString(R.string.app_name)));
        dialog.dismiss();
    }


    /**
     * Rejects an empty field with one message and text identical to originalString with another.
     * Otherwise it mails the language name, the original in quotes, an arrow and the edited text
     * in quotes. For example, "Save" edited to "Guardar" produces the lines 'Save', -> and
     * 'Guardar' under the language name.
     */
    private void sendSuggestionTranslation(EditText editText, Dialog dialog) {
        if (editText.getText().toString().isEmpty()) {
            customDialog.showDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else if (originalString.equals(editText.getText().toString())) {
            customDialog.showDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            // Get the info
            String body = context.getString(R.string.language) + "\n"
                    + "'" + originalString + "'" + " \n" + "->" + "\n"
                    + "'" + editText.getText().toString() + "'";
            // Email client intent
            Intent sendMail = new Intent(Intent.ACTION_SEND);
            String[] recipients = new String[]{context.getString(R.string.support_email)};
            sendMail.putExtra(Intent.EXTRA_EMAIL, recipients);
            sendMail.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion() + " translation suggestion");
            sendMail.putExtra(Intent.EXTRA_TEXT, body);
            sendMail.setType("message/rfc822");
            startActivity(Intent.createChooser(sendMail, context.getString(R.string.app_name)));
            dialog.dismiss();
        }
    }


    /**
     * Stores the new color through theme, then refreshes what shows it. On a landscape tablet, the
     * menu fragment found by its tag is detached and attached again so its views are rebuilt with
     * the new theme. commitAllowingStateLoss lets that transaction go through even after the state
     * has been saved.
     */
    private void setTheme(String colorName) {
        theme.setNewTheme(colorName);

        FragmentManager fragmentManager = getParentFragmentManager();
        boolean isTablet = functions.isTabletLandscape();
        if (isTablet) {
            String FRAGMENT_TAG = "FRAGMENT_MENU";
            Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

            if (fragment != null) {
                fragmentManager.beginTransaction()
                        .detach(fragment)
                        .attach(fragment)
                        .commitAllowingStateLoss();
            }
        }

        // The host activity restyles itself first; then this fragment's main layout and recycler
        // view are styled again and the field is updated.
        listenerTheme.update(colorName);
        theme.setLayoutMain(R.id.layoutMain);
        recyclerView = theme.setRecyclerView(R.id.recyclerView);

        // Records that a color has been chosen and reports theme.color to analytics, which needs
        // onResume to have run.
        preferences.edit().putBoolean("set_analytic_color", true).apply();
        analytics.setTracker(theme.color, "application");
    }


    /**
     * The display text is taken from the key at creation time, so the model holds it in the
     * language that is active when the list is built.
     */
    private void addLanguage(List<ModelLanguage> list, String code, int key) {
        list.add(new ModelLanguage(code, key, context.getString(key)));
    }


    /**
     * Used both to draw a checkmark and, with NONE, to clear one.
     */
    private void updateImageButton(ImageButton imageButton, int resource) {
        imageButton.setImageResource(resource);
    }


    /**
     * Shared by the password, biometric and transfer dialogs so every on/off switch uses the same
     * two drawables.
     */
    private void setSwitch(ImageView imageView, boolean value) {
        imageView.setImageResource(value
                ? R.drawable.switch_on_small : R.drawable.switch_off_small);
    }


    // INTERFACE
    public interface OnChangeIconListener {
        /**
         * Called after savePassword so the host can reflect the changed password state in its
         * icon.
         */
        void updateIcon();
    }
    public interface OnChangeThemeListener {
        /**
         * Receives the color name that setTheme applied, so the host can restyle before this
         * fragment restyles its own views.
         */
        void update(String colorSelected);
    }


    // LIFE CYCLE
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must implement both listener interfaces; otherwise these casts throw
        // ClassCastException as soon as the fragment attaches.
        Activity activity = (Activity) context;
        this.activity = activity;
        this.context = context;
        listenerTheme = (OnChangeThemeListener) activity;
        listenerIcon = (OnChangeIconListener) activity;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates the helper objects that every dialog and action uses. None of them exist before
        // this runs, so select and the dialogs assume the view has been created.
        View layoutMain = inflater.inflate(R.layout.fragment_settings, container, false);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        theme = new Theme(context, layoutMain);
        purchaseManager = new PurchaseManager(context);
        preferences = functions.getSharedPreferences();
        theme.setLayoutMain(R.id.layoutMain);

        adapter = new AdapterSettings(context);
        recyclerView = theme.setRecyclerView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // The click support reports the adapter position, which select reads as one of the header
        // or option constants.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v)
                -> select(position));

        return layoutMain;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Analytics is rebuilt on every resume, and setTheme reads this field, so the field is set
        // before any color can be chosen.
        analytics = new SetAnalytics(context);
    }


}
