/*
 * Lets the user enter one income or expense record and save it to the database. The form is themed
 * and filled in, then list dialogs pick the account and category, a calendar dialog picks the date
 * and a calculator dialog fills the amount. Shared preferences pass state between this screen and
 * others: "edit_fragment" picks income or expense mode, "new_category" and "icon_category" bring
 * back a category chosen or deleted elsewhere and are read on every resume, and "account_name"
 * holds the current account. onAttach must run before onCreateView, which needs the context, and
 * onResume creates the analytics object that saveMovement uses.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.CapturePhotos;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAddRecord extends Fragment {

    private final static String TAG = "ADD_RECORDS";
    /**
     * Values stored under the "edit_fragment" preference; when the key is absent the screen opens
     * in expense mode.
     */
    private static final int FRAGMENT_INCOME = 0, FRAGMENT_EXPENSE = 1;
    /**
     * currentDate is kept in the format that functions.getDate and the calendar dialog return, and
     * is only converted for display; sign is "+" in income mode and "-" in expense mode.
     */
    private String currentDate, sign, account;
    private SharedPreferences preferences;
    /**
     * Makes showKeyboard force the soft keyboard open on the first onResume only, not on every
     * return to the screen.
     */
    private boolean isFirstOpen = true;
    private CapturePhotos capture;
    private CustomDialog customDialog;
    private Functions functions;
    private Database database;
    private SetAnalytics analytics;

    private int typeFragment;

    private Button spinnerAccount, spinnerCategory, spinnerDate, spinnerTime;
    private EditText editAmount, editDetail;

    private Activity activity;
    private Context context;

    /**
     * Set to the host in onAttach; the host is asked to refresh its balance after a save.
     */
    public OnChangeBalanceListener balance;
    public interface OnChangeBalanceListener {
        void updateBalance();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts need a host that is an Activity implementing OnChangeBalanceListener,
        // otherwise attaching throws ClassCastException.
        activity = (Activity) context;
        this.context = context;
        balance = (OnChangeBalanceListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_records, container, false);

        // from other class
        capture = new CapturePhotos(context, this);
        // The database has to exist before getSelectedAccount runs, because that method queries it
        // for the account list.
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();

        // var
        account = getSelectedAccount();

        Theme theme = new Theme(context, rootView);
        theme.setScrollMain(R.id.scrollMain);
        TextView textTitle = theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        theme.setTextView(R.id.text03);
        theme.setTextView(R.id.text04);
        ImageView imageCalculator = rootView.findViewById(R.id.imageCalculator);
        ImageView imageAmount = rootView.findViewById(R.id.imageAmount);
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        spinnerTime = theme.setSpinner(R.id.spinnerTime);
        Button buttonSave = theme.setButton(R.id.buttonSave);
        Button buttonCategories = theme.setButton(R.id.buttonCategories);
        ImageButton buttonCamera = theme.setImageButton2(R.id.buttonCamera);
        ImageButton buttonGallery = theme.setImageButton2(R.id.buttonGallery);

        View layoutAccount = rootView.findViewById(R.id.layoutAccount);
        // Without the PRO screen the account picker is hidden, but an account is still chosen and
        // written with each record.
        if (!functions.isScreenPRO()) layoutAccount.setVisibility(View.GONE);

        // Gives the photo helper the views it uses to show the pictures taken or picked.
        capture.setPhotoViews(rootView);

        // initialize variable
        setAccount(account, database.getAccountIcon(account));
        resetSpinnerCategory();

        // New records default to today's date until the calendar dialog returns another one.
        currentDate = functions.getDate();
        spinnerDate.setText(functions.getDateToDisplay(currentDate));
        // type
        setTypeAdd(textTitle, imageAmount,buttonCategories);

        // actions
        imageCalculator.setOnClickListener(v -> showDialogCalculator());
        spinnerCategory.setOnClickListener(v -> showDialogCategories());
        spinnerAccount.setOnClickListener(v -> showDialogAccounts());
        spinnerDate.setOnClickListener(v -> showDialogCalendar());
        spinnerTime.setOnClickListener(v -> customDialog.showDialogTime(spinnerTime));
        buttonSave.setOnClickListener(v -> saveMovement());
        buttonCategories.setOnClickListener(v -> editCategories());
        buttonCamera.setOnClickListener(v -> capture.takePhotoFromCamera());
        buttonGallery.setOnClickListener(v -> capture.takePhotoFromGallery());

        return rootView;
    }

    private void setTypeAdd(TextView textTitle, ImageView imageAmount, Button buttonCategories) {
        // Read again on each view creation, so the mode follows whatever the previous screen last
        // stored.
        typeFragment = preferences.getInt("edit_fragment", FRAGMENT_EXPENSE);
        if (typeFragment == FRAGMENT_EXPENSE) {
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_expense,0,0,0);
            buttonCategories.setText(R.string.dialog_categories_expense);
            imageAmount.setImageResource(R.drawable.cristal_add_expense);
            textTitle.setText(R.string.add_expense);
            sign = "-";
        }
        else if (typeFragment == FRAGMENT_INCOME) {
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_income,0,0,0);
            buttonCategories.setText(R.string.dialog_categories_income);
            imageAmount.setImageResource(R.drawable.cristal_add_income);
            textTitle.setText(R.string.add_income);
            sign = "+";
        }
    }

    /**
     * Applies a category passed back by another screen. The marker "delete_category" clears the
     * spinner to its placeholder, and any other non-empty name is shown with the stored icon. For
     * example, "Food" with a saved icon id appears in black with that icon, while an empty value
     * changes nothing.
     */
    private void updateCategoryNew() {
        String newCategory = preferences.getString("new_category", "");
        if (!newCategory.isEmpty()) {
            if (newCategory.equals("delete_category")) resetSpinnerCategory();
            else {
                int icon = preferences.getInt("icon_category", R.drawable.category_empty);
                setCategory(newCategory, icon, R.color.black);
            }
        }
        // Both keys are cleared each time, so one hand-off is applied only once and is not
        // repeated on later resumes.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    /**
     * Writes the current account, a flag that hides the tab layout, and the income or expense list
     * to open before starting the categories screen; on return, onResume picks up any chosen
     * category through updateCategoryNew.
     */
    private void editCategories(){
        preferences.edit().putString("account_name", account).apply();
        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        preferences.edit().putInt("fragment_categories_list", typeFragment).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * When the first selected account is the "all" entry, which is not a real account, falls back
     * to the first stored account, or to the cash name when no accounts exist.
     */
    private String getSelectedAccount() {
        String acc = database.getFirstSelectedAccount();
        if (acc.equals(context.getString(R.string.all))) {
            List<String> listAccount = database.getListAccounts();
            if (!listAccount.isEmpty()) acc = listAccount.get(0);
            else acc = context.getString(R.string.cash);
        }
        return acc;
    }

    private void showDialogCategories() {
        hideKeyboard();
        // list of categories
        String category = spinnerCategory.getText().toString();
        // Categories are looked up for the current sign and account, and the current spinner text
        // is passed along.
        List<ModelCategories> listRowCategories = database.getListRowCategories(category, sign, account, false);
        if (!listRowCategories.isEmpty()) {
            Dialog categoriesDialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listViewCategories = customDialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapter = new AdapterListCategories(context, functions.isTablet(), listRowCategories);
            listViewCategories.setAdapter(adapter);
            // The position maps straight into listRowCategories, because the adapter was built
            // from that same list.
            listViewCategories.setOnItemClickListener((adapterView, view, i, l) -> {
                ModelCategories data = listRowCategories.get(i);
                setCategory(data.getCategory(), data.getResource(), R.color.black);
                categoriesDialog.dismiss();
            });
        }
        else customDialog.showDialogCreateCategories(account);
    }

    private void showDialogAccounts() {
        hideKeyboard();
        // The list is loaded before the license check, but only licensed users get the picker;
        // others see the license dialog.
        List<ModelAccounts> listRowAccounts = database.getListRowAccounts(account);
        if (new PurchaseManager(context).isLicensed()) {
            Dialog accountsDialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listViewAccounts = customDialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapter = new AdapterListAccounts(context, functions.isTablet(), listRowAccounts);
            listViewAccounts.setAdapter(adapter);
            listViewAccounts.setOnItemClickListener((adapterView, view, i, l) -> {
                ModelAccounts data = listRowAccounts.get(i);
                // The field must be updated along with the spinner, because category lookups and
                // saves read account; setAccount also clears the category, since categories are
                // listed per account.
                account = data.getAccount();
                setAccount(data.getAccount(), data.getResource());
                accountsDialog.dismiss();
            });
        }
        else customDialog.showDialogLicenseRequired();
    }

    private void showDialogCalendar() {
        DialogCalendar.newInstance(context, currentDate, result -> {
            // An empty result leaves the previous date in place.
            if (!result.isEmpty()) {
                currentDate = result;
                spinnerDate.setText(functions.getDateToDisplay(currentDate));
            }
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    private void showDialogCalculator() {
        String numbers = editAmount.getText().toString();
        // The calculator starts from the amount already typed, and only a non-empty result
        // replaces it.
        DialogCalculator.newInstance(context, numbers, result -> {
            if (!result.isEmpty()) editAmount.setText(result);
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    /**
     * Counts saves and asks for a rating once the count reaches the goal. With the defaults, the
     * count is 1 on the first save and is stored as n + 1 afterwards, so the dialog first appears
     * on the twentieth save when "ask_rate" is still true.
     */
    private void showDialogSuggestionRateApp() {
        boolean askRate = preferences.getBoolean("ask_rate", true);
        int n = preferences.getInt("saved_expenses", 1);
        int goalAsk = preferences.getInt("goal_to_ask", 20);

        if (n >= goalAsk && askRate) {
            Dialog rateDialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);
            customDialog.setTextDialog(R.id.text1);
            customDialog.setTextDialog(R.id.text2);
            startAnimation(rateDialog.findViewById(R.id.imageStar01),
                    rateDialog.findViewById(R.id.imageStar02),
                    rateDialog.findViewById(R.id.imageStar03),
                    rateDialog.findViewById(R.id.imageStar04),
                    rateDialog.findViewById(R.id.imageStar05));
            Button buttonOK = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            CheckBox checkDontShow = customDialog.setCheckBoxDialog(R.id.checkDontShow);
            checkDontShow.setVisibility(View.VISIBLE);
            buttonOK.setOnClickListener(v -> {
                // Accepting stops future prompts. The store app link is tried first, and if no
                // activity can handle it the web store address is opened instead.
                preferences.edit().putBoolean("ask_rate", false).apply();
                try {
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "http://play.google.com/store/apps/" + functions.getPackageApp())));
                }
                rateDialog.dismiss();
            });
            buttonCancel.setOnClickListener(v -> {
                // Declining pushes the next prompt back by twenty saves, for example from a goal
                // of 20 to 40.
                preferences.edit().putInt("goal_to_ask", goalAsk + 20).apply();
                rateDialog.dismiss();
            });
            // Checking the box turns prompts off and unchecking turns them back on, since the
            // preference is stored as the inverse of the box.
            checkDontShow.setOnCheckedChangeListener((buttonView, isChecked) ->
                    preferences.edit().putBoolean("ask_rate", !isChecked).apply());
        }
        // Runs on every call, whether or not the dialog was shown, so the count keeps moving
        // toward the goal.
        preferences.edit().putInt("saved_expenses", n + 1).apply();
    }

    private void startAnimation(ImageView imageStar1, ImageView imageStar2, ImageView imageStar3,
                                ImageView imageStar4, ImageView imageStar5) {
        // Each star gets its own animation resource, loaded separately for each image.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
        imageStar1.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
        imageStar2.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
        imageStar3.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
        imageStar4.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);
        imageStar5.startAnimation(anim);
    }

    /**
     * The placeholder text also marks "no category chosen"; saveMovement compares the spinner text
     * against this same string.
     */
    private void resetSpinnerCategory() {
        setCategory(context.getString(R.string.spinner_category),
                R.drawable.category_empty, R.color.grey_600);
    }

    /**
     * Called after a successful save; focus goes back to the amount field and the pending photos
     * are dropped for the next record.
     */
    private void resetViews() {
        editAmount.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        editAmount.requestFocus();
        capture.clearPhotos();
    }

    /**
     * Stores the name under "account_name" for other screens, updates the spinner, and clears the
     * category, because a category picked for one account may not belong to the next.
     */
    private void setAccount(String account, int resource) {
        preferences.edit().putString("account_name", account).apply();
        spinnerAccount.setText(account);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(resource,0,R.drawable.down_simple,0);
        resetSpinnerCategory();
    }

    private void setCategory(String description, int resourceDrawable, int resourceColor) {
        spinnerCategory.setText(description);
        spinnerCategory.setTextColor(context.getResources().getColor(resourceColor));
        // An icon id that cannot be resolved is logged, not thrown; the text and colour set above
        // remain.
        try {
            spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(resourceDrawable,0,R.drawable.down_simple,0);
        }
        catch (Resources.NotFoundException e) { Log.i(TAG, "Error: " + e.getMessage()); }
    }

    /**
     * Runs on every return to the screen: opens the keyboard the first time only, applies any
     * category hand-off and sets the time field to the current time.
     */
    public void onResume() {
        super.onResume();
        showKeyboard();
        updateCategoryNew();
        spinnerTime.setText(functions.getTimeToDisplay(functions.getTime()));
        analytics = new SetAnalytics(context);
    }

    private void showKeyboard() {
        if (isFirstOpen) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            editAmount.requestFocus();
            isFirstOpen = false;
        }
    }

    private void hideKeyboard() {
        // Uses the window token of the root view, so the keyboard is hidden whichever field holds
        // focus.
        View currentFocus = editAmount.getRootView();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * Checks the inputs in order and shows the first problem found. The amount must be non-empty,
     * not exactly "0" and contain no "-". Then a category must be chosen, with a message that
     * depends on income or expense, the account must be non-empty and the amount must parse as a
     * number. For example, "12.5" with a chosen category passes every check, while "-5" stops at
     * the first test.
     */
    private void saveMovement() {
        boolean saveIt = false;
        String amount = editAmount.getText().toString();
        String category = spinnerCategory.getText().toString();
        String strCategory = context.getString(R.string.spinner_category);

        if (!amount.equals("") && !amount.equals("0") && !amount.contains("-")) {
            if (category.equals(strCategory)) {
                int message = (sign.equals("+") ? R.string.message_attention_11 :
                        R.string.message_attention_02);
                customDialog.showDialog(message, "", R.layout.dialog_attention);
            }
            else if (account.equals("")) {
                customDialog.showDialog(R.string.message_attention_24, "", R.layout.dialog_attention);
            }
            else if (functions.isNotValidDouble(amount)) {
                String message = context.getString(R.string.message_attention_46);
                customDialog.showDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
            }
            else saveIt = true;
        }
        else customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);

        if (saveIt) {
            // The amount is normalized before the write, and the database provides a date-time
            // index that is unique for this date and time.
            amount = functions.getFormattedValue(amount);
            category = spinnerCategory.getText().toString();
            String time = functions.getTimeApp(spinnerTime.getText().toString());
            String dateTimeIdx = database.getUniqueDateIdx(currentDate, time);
            String tag = (sign.equals("+")) ? "income" : "expense";

            analytics.setTracker("new_record", tag);
            // Temporary photos are saved before getPhotoNames is read, so their names are stored
            // with the record; resetViews clears them only after the write.
            capture.saveTempPhotos();
            // The account is taken from the spinner text, which setAccount keeps equal to the
            // account field.
            database.writeMovement(0, spinnerAccount.getText().toString(), category, amount, sign, editDetail.getText().toString(),
                    currentDate, time, dateTimeIdx, capture.getPhotoNames(), "", true, false);

            functions.toast(R.string.message_toast_01);
            // The host's balance is refreshed only in tablet landscape mode, the only case
            // updateBalanceView passes on.
            updateBalanceView();
            showDialogSuggestionRateApp();
            resetViews();
        }
    }

    private void updateBalanceView() {
        if (functions.isTabletLandscape()) balance.updateBalance();
    }
}
