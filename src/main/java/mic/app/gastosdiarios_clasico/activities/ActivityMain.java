/*
 * Runs the app's main screen. On create it reads preferences, checks for a separate license
 * package, prepares the database tables and ads, then does scheduler and file housekeeping on a
 * worker thread. It then returns to the main thread to build the toolbar and show either a
 * password prompt or home. The integer stored under "current_fragment" in shared preferences is
 * the state that ties navigation together: setToolbarTitle, updateLastFragment and onBackPressed
 * read or write it to know which screen is open. Outside tablet landscape, one container holds
 * either home or a chosen screen; on a tablet in landscape, home sits in frameMenu and the saved
 * screen is reopened beside it.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.yariksoffice.lingver.Lingver;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.ads.BannerManager;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddRecord;
import mic.app.gastosdiarios_clasico.fragments.FragmentAgenda;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.NotificationTools;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.RequestLocation;
import mic.app.gastosdiarios_clasico.utils.Scheduler;
import mic.app.gastosdiarios_clasico.utils.Theme;
import mic.app.gastosdiarios_clasico.utils.UpdateManager;
import mic.app.gastosdiarios_clasico.widgets.WidgetHandler;

/**
 * Main screen and the listener its fragments call back into for balance, theme, icon, toolbar and
 * fragment changes, which it turns into toolbar, ad and balance updates.
 */
@SuppressLint("StaticFieldLeak")
public class ActivityMain extends FragmentActivity
        implements FragmentAddRecord.OnChangeBalanceListener,
        FragmentSettings.OnChangeThemeListener,
        FragmentSettings.OnChangeIconListener,
        FragmentHome.OnChangeToolbarListener,
        FragmentHome.OnChangeFragmentListener {

    private static final String TAG = "ACTIVITY_MAIN";
    /**
     * These are the values stored in "current_fragment".
     */
    private static final int FRAGMENT_HOME = 0, FRAGMENT_ADD_INCOME = 1,
            FRAGMENT_ADD_EXPENSES = 2, FRAGMENT_MOVEMENT_LIST = 3, FRAGMENT_REPORTS_BY_DATE = 4,
            FRAGMENT_REPORTS_BY_CATEGORY = 5, FRAGMENT_AGENDA = 6, FRAGMENT_BUDGETS = 7,
            FRAGMENT_ACCOUNTS = 8, FRAGMENT_FREQUENT_RECORDS = 9, FRAGMENT_SETTINGS = 10;
    /**
     * Built anew in each onCreate; being public and static, other classes reach it through the
     * class name without a reference to this activity.
     */
    public static IconFactory iconFactory;
    /**
     * Set by the first back press that would exit and cleared by a delayed task 2000 ms later, so
     * only a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Chooses between the two-frame layout (menu in frameMenu, screen in frameContainer) and the
     * single-container layout. First written on the startup worker thread, later by
     * onConfigurationChanged.
     */
    private boolean isTabletLandscape;
    private BannerManager bannerManager;
    private Database database;
    private CustomDialog customDialog;
    /**
     * Assigned only in the tablet-landscape branch of setFragments; update and updateBalance call
     * into it.
     */
    private FragmentHome fragmentHome;
    private Functions functions;
    /**
     * The fragment last placed in or found in frameContainer; onConfigurationChanged removes it
     * before rebuilding the layout.
     */
    private Fragment fragment;
    /**
     * Set by setToolbar; update(String) and setToolbarTitle change its image and background.
     */
    private ImageView imageToolbar;
    private InterstitialManager interstitialManager;
    private SetAnalytics analytics;
    private SharedPreferences preferences;
    private TextView textTitle;
    private Theme theme;
    private UpdateManager updateManager;

    /**
     * Looks for the separate license package and, if it is present, compares its version against
     * the six accepted ones. An older version opens the update dialog only when show_dialog is
     * true, so onCreate prompts while onResume checks silently.
     */
    private void checkLicenseOnDevice(boolean show_dialog) {
        boolean exist = functions.existPackageLicence();
        if (exist) {
            if (functions.licenseVersion("1.6.20") || functions.licenseVersion("1.6.21") ||
                    functions.licenseVersion("1.6.22") || functions.licenseVersion("1.6.23") ||
                    functions.licenseVersion("1.6.24") || functions.licenseVersion("1.6.25")) {
                Log.i(TAG, "License is updated!");
            } else {
                if (show_dialog) {
                    showDialogLicenseUpdate();
                }
            }
            // Any installed license, current or not, stores "no" for show_about_pro.
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.i(TAG, "mic.app.gastosdiarios_clasico");
        }
        // Written on both branches, so is_pro is false after every call.
        preferences.edit().putBoolean("is_pro", false).apply();
    }

    /**
     * Must run before setHome, whose currency check reads this database. The three verify calls
     * run on every start, before any table is tested for emptiness.
     */
    private void openDatabase() {
        Log.i(TAG, "openDatabase()");
        database = new Database(this);
        database.verifyColumns();
        database.verifyDeleteOldTables();
        database.verifyBudgets();
        // An empty categories table is handled as a first start: categories (with the localized
        // cash name), accounts and budgets are seeded, a toast is shown and the verify and update
        // flags are stored in one apply.
        if (database.isTableEmpty("table_categories")) {
            database.createCategories(getString(R.string.cash));
            database.createAccounts(true);
            database.createBudgets();
            functions.toast(R.string.message_toast_03);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("verify_accounts", "si");
            editor.putString("verify_categories", "si");
            editor.putBoolean("verify_frequent_records", true);
            editor.putBoolean("update_tables_3", true);
            editor.apply();
        }
        // Checked on its own, so accounts are created, with false rather than true, even when
        // categories already exist.
        if (database.isTableEmpty("table_accounts")) {
            database.createAccounts(false);
        }
        // A fresh currencies table sets the accounts' currency and the stored ISO code to USD.
        if (database.isTableEmpty("table_currencies")) {
            database.createCurrencies();
            database.updateCurrencyAccounts("USD");
            database.setISOCode("USD");
        }
        if (database.isTableExists("table_preferences")) {
            database.cleanTablePreferences();
        }
    }

    /**
     * Asks for the location only while user_country is empty; once the callback has stored a
     * country, later starts only log it.
     */
    private void requestCountry() {
        Log.i(TAG, "RequestCountry()");
        String country = preferences.getString("user_country", "");
        if (country.isEmpty()) {
            Log.i(TAG, "Getting country from Internet!");
            // The callback writes city, country name and country code together in a single apply.
            new RequestLocation((status, city, country_name, country_code) -> {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("user_city", city);
                editor.putString("user_country", country_name);
                editor.putString("user_country_code", country_code);
                editor.apply();
            });
        } else {
            Log.i(TAG, "country: " + country);
        }
    }

    /**
     * Reached by tapping the toolbar image. For the four screens listed, an interstitial is shown
     * first; then a new home fragment is added to frameContainer under the tag FRAGMENT_MENU.
     */
    private void restoreFragmentHome() {
        int fragment_current = preferences.getInt("current_fragment", -1);
        if (fragment_current == FRAGMENT_MOVEMENT_LIST || fragment_current == FRAGMENT_REPORTS_BY_DATE
                || fragment_current == FRAGMENT_FREQUENT_RECORDS || fragment_current == FRAGMENT_SETTINGS) {
            interstitialManager.showInterstitial();
        }
        // The screen on show is the one replaced; the home fragment of setFragments is gone by now.
        // A tablet in landscape may have no screen open yet.
        fragment = getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameContainer, new FragmentHome(), "FRAGMENT_MENU");
        transaction.setCustomAnimations(R.anim.right_in, R.anim.right_out);
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reports the theme color to analytics once per install; the flag is stored first, so every
     * later onResume skips the report.
     */
    private void setApplicationColor() {
        boolean update_analytic = preferences.getBoolean("set_analytic_color", false);
        if (!update_analytic) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(theme.color, "application");
        }
    }

    /**
     * On a tablet in landscape, home goes into frameMenu and updateLastFragment reopens the saved
     * screen in frameContainer. Otherwise the saved screen is reset to home and home replaces
     * whatever frameContainer held.
     */
    private void setFragments() {
        if (isTabletLandscape) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameMenu, fragmentHome = new FragmentHome(), "FRAGMENT_MENU")
                    .commitAllowingStateLoss();
            updateLastFragment();
        } else {
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, fragment = new FragmentHome())
                    .commitAllowingStateLoss();
        }
        // With true, setToolbarTitle stores FRAGMENT_HOME, so it must come after
        // updateLastFragment has read the saved screen. Swapped, the read would always see 0,
        // which matches no case, and a tablet would reopen nothing.
        setToolbarTitle(R.string.app_name, true);
    }

    /**
     * An empty application_language keeps the app following the system locale; any stored code
     * forces that language through Lingver.
     */
    private void setLocale() {
        String language = preferences.getString("application_language", "");
        if (language.isEmpty()) {
            Lingver.getInstance().setFollowSystemLocale(this);
        } else {
            Lingver.getInstance().setLocale(this, language);
        }
    }

    /**
     * Must run before update(String) or setToolbarTitle with false, since both use the textTitle
     * and imageToolbar views set here.
     */
    private void setToolbar() {
        textTitle = theme.setToolbarTitle(R.id.textTitle);
        setToolbarTitle(R.string.app_name, true);
        imageToolbar = theme.setToolbarImage(R.id.imageApp);
        imageToolbar.setOnClickListener(v -> restoreFragmentHome());
    }

    /**
     * With is_image true, the title change also marks home as current and restores the app icon.
     * With false, it swaps in the theme's toolbar image, and only logs if imageToolbar has not
     * been set yet.
     */
    private void setToolbarTitle(int title, boolean is_image) {
        ((TextView) findViewById(R.id.textTitle)).setText(title);
        if (is_image) {
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            updateIconApp();
        } else {
            try {
                imageToolbar.setImageResource(theme.getImageToolBar());
            } catch (NullPointerException e) {
                Log.e(TAG, "error: " + e.getMessage());
            }
        }
    }

    /**
     * Shows only when all three hold: show_activate_pro is still "si" (its default), the purchase
     * check reports a license, and isScreenPRO is false.
     */
    private void showDialogActivePRO() {
        boolean is_show_activate = preferences.getString("show_activate_pro", "si").equals("si");
        boolean is_screen_pro = functions.isScreenPRO();
        if (is_show_activate && new PurchaseManager(this).isLicensed() && !is_screen_pro) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_detected, false);
            customDialog.setTextDialog(R.id.textInfo);
            Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
            CheckBox checkDontShow = customDialog.setCheckBoxDialog(R.id.checkDontShow);
            customDialog.setTextDialog(R.id.textInfo);
            // Ticking the box stores "no" at once, so the dialog stays hidden on later starts;
            // unticking does not restore it.
            checkDontShow.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    preferences.edit().putString("show_activate_pro", "no").apply();
                }
            });
            buttonClose.setOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * The password saved in Settings opens home; with "password_biometric" the fingerprint does too.
     * Cancel or back closes the app.
     */
    private void showDialogPassword() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_enter_password, true);
        // Outside taps are ignored; a cancel, from the button or otherwise, ends in finish()
        // through this listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> finish());
        customDialog.setTextDialog(R.id.text1);
        EditText editPassword = customDialog.setEditDialog(R.id.editPassword);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setOnClickListener(v -> {
            // Only an exact match with the stored password dismisses the dialog and opens home; a
            // wrong entry shows an attention dialog and leaves this one open for another try.
            if (editPassword.getText().toString().equals(preferences.getString("password", ""))) {
                dialog.dismiss();
                setHome();
            } else {
                customDialog.showDialog(R.string.message_attention_10, "", R.layout.dialog_attention);
            }
        });
        buttonCancel.setOnClickListener(v -> dialog.cancel());
        // The fingerprint prompt is shown on top of the password dialog, so either one works.
        // Success dismisses the dialog and continues to setHome, as a correct password does. Only
        // success is overridden, so a failed scan or the prompt's cancel button leaves the
        // password dialog waiting.
        if (preferences.getBoolean("password_biometric", false)) {
            new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    dialog.dismiss();
                    setHome();
                }
            }).authenticate(new BiometricPrompt.PromptInfo.Builder().setTitle(getString(R.string.lbl_password_title))
                    .setNegativeButtonText(getString(R.string.lbl_cancel)).build());
        }
    }

    /**
     * Lists the rows returned for "XXX" and writes the picked ISO code into textView, where
     * showDialogVerifyCurrency reads it back.
     */
    private void showDialogCurrencies(TextView textView) {
        List<ModelCurrency> currencyList = database.getListRowCurrencies("XXX");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCurrencies(this, currencyList));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            textView.setText(currencyList.get(position).getIsoCode());
            dialog.dismiss();
        });
    }

    /**
     * Both links try the store app first with a market URI and fall back to a web URI when no
     * activity can handle it. One link points to this app's package, the other to the license
     * package.
     */
    private void showDialogLicenseUpdate() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_update, false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textUpdateApp = dialog.findViewById(R.id.textUpdateApp);
        TextView textUpdateLicense = dialog.findViewById(R.id.textUpdateLicense);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        textUpdateApp.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://" + functions.getPackageApp())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/" + functions.getPackageApp())));
            }
        });
        textUpdateLicense.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://" + functions.getPackageLicense())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/" + functions.getPackageLicense())));
            }
        });
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogVerifyCurrency() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_verify_currency, true);
        // Not cancelable, so the user has to pick a currency to leave it.
        dialog.setCancelable(false);
        customDialog.setTextDialog(R.id.textBody);
        customDialog.setTextDialog(R.id.text1);
        Button spinnerCurrency = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        spinnerCurrency.setOnClickListener(v -> showDialogCurrencies(spinnerCurrency));
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> {
            String currency = spinnerCurrency.getText().toString();
            // A button still showing the spinner_text placeholder means nothing was picked, and an
            // attention dialog asks again. A picked code fills the accounts that have no currency
            // and becomes the stored ISO code.
            if (!currency.equals(getString(R.string.spinner_text))) {
                database.updateEmptyCurrencyAccounts(currency);
                database.setISOCode(currency);
                functions.toast(R.string.message_toast_01);
                dialog.dismiss();
            } else {
                customDialog.showDialog(R.string.currency_message, "", R.layout.dialog_attention);
            }
        });
    }

    /**
     * Reopens in frameContainer the screen saved under current_fragment. The default -1 means none
     * was ever saved, and a background image fills the empty frame instead. FRAGMENT_HOME matches
     * no case, so home leaves frameContainer untouched; for example, a saved 3 opens the movement
     * list.
     */
    private void updateLastFragment() {
        int current_fragment = preferences.getInt("current_fragment", -1);
        if (current_fragment == -1) {
            findViewById(R.id.frameContainer).setBackgroundResource(R.drawable.accounting);
        } else {
            Fragment fragment = null;
            switch (current_fragment) {
                case FRAGMENT_ADD_INCOME:
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_INCOME).apply();
                    fragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_ADD_EXPENSES:
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_EXPENSES).apply();
                    fragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_MOVEMENT_LIST:
                    fragment = new FragmentMovementList();
                    break;
                case FRAGMENT_REPORTS_BY_DATE:
                    fragment = new FragmentReportByDate();
                    break;
                case FRAGMENT_REPORTS_BY_CATEGORY:
                    fragment = new FragmentReportByCategory();
                    break;
                case FRAGMENT_AGENDA:
                    fragment = new FragmentAgenda();
                    break;
                case FRAGMENT_BUDGETS:
                    fragment = new FragmentBudgets();
                    break;
                case FRAGMENT_ACCOUNTS:
                    fragment = new FragmentAccounts();
                    break;
                case FRAGMENT_FREQUENT_RECORDS:
                    fragment = new FragmentFrequentRecords();
                    break;
                case FRAGMENT_SETTINGS:
                    fragment = new FragmentSettings();
                    break;
            }
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Runs once per install. The flag goes in the same apply as the seeded values, so they are
     * stored together. Every month key starts at the current month, the weekly backup at the
     * current week, and list_year_number at the current year.
     */
    private void updateNumericPreferences() {
        boolean update = preferences.getBoolean("update_numeric_preferences", false);
        if (!update) {
            String date = functions.getDate();
            int week_current = functions.getWeekInteger(date);
            int month_current = functions.getMonthInteger(date);
            int year_current = functions.getYearInteger(date);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("update_numeric_preferences", true);
            editor.putInt("automatic_backup_weekly", week_current);
            editor.putInt("report_category_month_number", month_current);
            editor.putInt("report_date_month_number", month_current);
            editor.putInt("trend_month_number", month_current);
            editor.putInt("views_month_number", month_current);
            editor.putInt("automatic_backup_monthly", month_current);
            editor.putInt("list_month_number", month_current);
            editor.putInt("list_year_number", year_current);
            editor.apply();
        }
    }

    /**
     * An empty stored ISO code opens the currency dialog. Either way, the code, or "EMPTY", is
     * sent to analytics.
     */
    private void verifyCurrency() {
        String currency = database.getISOCode();
        if (currency.isEmpty()) {
            Log.i(TAG, "Currency is empty!");
            analytics.setTracker("currency", "EMPTY");
            showDialogVerifyCurrency();
        } else {
            Log.i(TAG, "Currency: " + database.getISOCode());
            analytics.setTracker("currency", currency);
        }
    }

    /**
     * Runs the scheduler and file housekeeping on one worker thread, then posts back to the main
     * looper to build the toolbar and show either the password dialog or home.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void initializeOnBackground() {
        Log.i(TAG, "Opening application Daily Expenses...");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                new Scheduler(this).execute();
                FileManager fileManager = new FileManager(this);
                fileManager.moveToAuthorizedFolders();
                fileManager.cleanFolderBackups();
                fileManager.cleanFolderTemporary();
            } catch (RuntimeException e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }
            // Phones are locked to portrait, so isTabletLandscape can only be true on a tablet.
            boolean isPhone = getResources().getBoolean(R.bool.isPhone);
            if (isPhone) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            isTabletLandscape = getResources().getBoolean(R.bool.isTablet)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // Skips all UI if the activity is already finishing by the time the worker is
                // done.
                if (!isFinishing()) {
                    setToolbar();
                    // With password_enabled set, setHome waits for the password or fingerprint;
                    // otherwise home opens straight away.
                    if (preferences.getBoolean("password_enabled", false)) {
                        showDialogPassword();
                    } else {
                        setHome();
                    }
                }
            });
        });
        // The worker ends once its task is done.
        executor.shutdown();
    }

    /**
     * Home and the start-up dialogs, once the password, if one is set, has been given.
     */
    private void setHome() {
        setFragments();
        bannerManager.setBanner(R.string.id_banner_main);
        showDialogActivePRO();
        verifyCurrency();
        // Proceso de Backup automático después de un inicio de la Aplicación
        BackupManager backupManager = new BackupManager(this);
        backupManager.createAutomaticBackup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1501) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, R.string.message_drive_02, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Outside tablet landscape, back from any screen but home first shows an interstitial for the
     * four listed screens, then returns to home without exiting. On home, or anywhere on a tablet
     * in landscape, the first press shows a toast and a second press within 2000 ms exits and
     * closes the database. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms
     * and 2500 ms only show the toast twice.
     */
    @Override
    public void onBackPressed() {
        int current_fragment = preferences.getInt("current_fragment", FRAGMENT_HOME);
        if (!isTabletLandscape) {
            // Muestra el anuncio interstitial
            if (current_fragment == FRAGMENT_MOVEMENT_LIST || current_fragment == FRAGMENT_REPORTS_BY_DATE
                    || current_fragment == FRAGMENT_FREQUENT_RECORDS || current_fragment == FRAGMENT_SETTINGS) {
                interstitialManager.showInterstitial();
            }
            if (current_fragment != FRAGMENT_HOME) {
                setFragments();
                return;
            }
        }
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            database.closeDatabase();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        functions.toast(R.string.message_toast_10);
        new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Rebuilds the whole layout on rotation: the old fragment is removed, the content view is set
     * again, and the toolbar and fragments are recreated for the new orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        setContentView(R.layout.activity_main);
        // A tablet turning to landscape switches to the two-frame layout, and any portrait turn
        // clears it; a phone turning to landscape leaves the flag as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                isTabletLandscape = true;
            }
        } else {
            isTabletLandscape = false;
        }
        setToolbar();
        setFragments();
    }

    /**
     * Order matters here. functions comes first because preferences are taken from it, and
     * requestCountry and the checks after it need preferences. openDatabase must come before
     * initializeOnBackground, whose posted task reaches setHome and the database. That task runs
     * only after onCreate returns on the main thread, so the banner and interstitial managers set
     * below are ready when setHome uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        preferences = functions.getSharedPreferences();
        iconFactory = new IconFactory(this);
        theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        analytics = new SetAnalytics(this);
        updateManager = new UpdateManager(this);
        requestCountry();
        checkLicenseOnDevice(true);
        updateNumericPreferences();
        openDatabase();
        interstitialManager = new InterstitialManager(this);
        interstitialManager.requestNewInterstitial(R.string.id_interstitial_home);
        bannerManager = new BannerManager(this);
        bannerManager.initializeAdMob();
        bannerManager.setBanner(R.string.id_banner_main);
        initializeOnBackground();
        new PurchaseManager(this).execute();
        new NotificationTools(this);
        setLocale();
    }

    @Override
    public void onDestroy() {
        bannerManager.setDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        bannerManager.setPause();
        super.onPause();
    }

    /**
     * On each resume, the license is checked again without a dialog, the widgets are refreshed
     * from current values, and the one-time color report is attempted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bannerManager.setResume();
        checkLicenseOnDevice(false);
        WidgetHandler widgetHandler = new WidgetHandler(this, this);
        widgetHandler.getValues();
        widgetHandler.update();
        setApplicationColor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (updateManager != null) {
            updateManager.unregisterListener();
        }
    }

    /**
     * Listener callback for a theme change: the new theme's colors and toolbar image go onto the
     * existing title and image views without rebuilding the layout.
     */
    @Override
    public void update(String theme_name) {
        theme.setNewTheme(theme_name);
        textTitle.setTextColor(theme.getHeaderTextColor());
        textTitle.setBackgroundResource(theme.getToolBarBackground());
        imageToolbar.setImageResource(theme.getImageToolBar());
        imageToolbar.setBackgroundResource(theme.getToolBarBackground());
    }

    /**
     * Refreshes the balance shown by the home menu held in fragmentHome.
     */
    public void update() {
        fragmentHome.updateBalance();
    }

    private void updateIconApp() {
        ImageView imageApp = findViewById(R.id.imageApp);
        imageApp.setImageResource(R.mipmap.icon_expenses_2);
    }

    /**
     * Each call preloads a new home interstitial, so one is ready for the next show.
     */
    @Override
    public void setFragment(int id) {
        // Carga un nuevo anuncio interstitial
        interstitialManager.requestNewInterstitial(R.string.id_interstitial_home);
    }

    /**
     * Lets a fragment set the title; true also marks home as current, as in setToolbarTitle.
     */
    @Override
    public void setToolBar(int id, Boolean isImage) {
        setToolbarTitle(id, isImage);
    }

    @Override
    public void updateBalance() {
        fragmentHome.updateBalance();
    }

    /**
     * Puts the app's default icon back on the toolbar image.
     */
    @Override
    public void updateIcon() {
        updateIconApp();
    }
}
