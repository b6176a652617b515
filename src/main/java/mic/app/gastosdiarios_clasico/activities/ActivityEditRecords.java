/*
 * Loads one row of table_movements, chosen by the "id" intent extra, into an edit form with its
 * account, category, amount, detail, date, time and photos, and writes the edited values back when
 * Save is pressed. onCreate builds the helpers, binds the views and wires the click listeners, and
 * calls updateView last so every view exists before it is filled. The fields account, sign, date,
 * dateIdx, isoCode, id and isTransfer are shared state: updateView and the picker dialogs set
 * them, and saveMovement reads them. When the "copy_record" extra is true, id is set to 0 before
 * saving. Transfer rows lock the account, category and date pickers and are saved through
 * updateTransfer instead of writeMovement.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.ads.BannerManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.CapturePhotos;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelPhoto;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityEditRecords extends FragmentActivity {

    private static final String TAG = "ACTIVITY_EDIT_RECORDS";

    private EditText editAmount;

    private EditText editDetail;

    private TextView textAdd;

    private ImageView imageAmount;

    private Button spinnerAccount;

    private Button spinnerCategory;

    private Button spinnerDate;

    private Button spinnerTime;

    private Button buttonCategories;

    private String account;

    private String category;

    /**
     * Sign read from the row: "+" selects the income visuals in setTypeAdd, and any other value
     * selects the expense visuals; it also filters the category list.
     */
    private String sign;

    private String detail;

    private String date;

    /**
     * Index stored with the row; a transfer update is keyed by it, while a normal save computes a
     * fresh one.
     */
    private String dateIdx;

    private String isoCode;

    /**
     * Row id from the intent; it becomes 0 when the record is being copied, and is cast to int for
     * writeMovement.
     */
    private long id;

    private CustomDialog customDialog;

    private SharedPreferences preferences;

    private BannerManager bannerManager;

    private Database database;

    private Functions functions;

    private CapturePhotos capture;

    private RelativeLayout relativeLayoutPhotos;

    /**
     * Read from the row's "transfer" column; it chooses the save path and which pickers stay
     * usable.
     */
    private boolean isTransfer;

    private boolean isConfirmed;

    /**
     * Writes the current account and a flag to hide the tab layout into preferences, then opens
     * the categories editor with a left-slide animation.
     */
    private void editCategories() {
        preferences.edit().putString("account_name", account).apply();
        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        startActivity(new Intent(this, ActivityEditCategories.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Reads the "picture" column as one string, splits it with stringToList and wraps each entry
     * in a ModelPhoto, keeping the order.
     */
    private List<ModelPhoto> getPhotos(Cursor cursor) {
        String pictures = database.getString(cursor, "picture");
        List<String> stringList = functions.stringToList(pictures);
        List<ModelPhoto> photos = new ArrayList<>();
        for (String string : stringList) {
            photos.add(new ModelPhoto(string));
        }
        return photos;
    }

    /**
     * Used as the starting account: if the first selected account is the "all" label, it falls
     * back to the first listed account, or to the cash label when no accounts exist.
     */
    private String getSelectedAccount() {
        String txt = database.getFirstSelectedAccount();
        if (txt.equals(getString(R.string.all))) {
            List<String> list = database.getListAccounts();
            if (!list.isEmpty()) {
                txt = list.get(0);
            } else {
                txt = getString(R.string.cash);
            }
        }
        return txt;
    }

    /**
     * The placeholder text set here is the same string saveMovement compares against to detect
     * that no category was picked.
     */
    private void resetSpinnerCategory() {
        String no_selected = getString(R.string.spinner_category);
        setCategory(no_selected, R.drawable.category_empty, R.color.grey_600);
    }

    /**
     * Reads every field from the views, checks them in order and saves only when all checks pass;
     * on failure an attention dialog is shown and the screen stays open.
     */
    private void saveMovement() {
        int success = 0;

        String no_selected = getString(R.string.spinner_category);

        // get from views
        String amount = editAmount.getText().toString();
        String time = spinnerTime.getText().toString();
        time = functions.getTimeApp(time);
        account = spinnerAccount.getText().toString();
        category = spinnerCategory.getText().toString();
        detail = editDetail.getText().toString();

        // The first check rejects an empty amount, exactly "0", or any minus sign. For example
        // "-5" gets message 01 with no detail, while "abc" passes these checks and the category
        // check, then fails isNotValidDouble and gets message 01 with detail 46.
        if (amount.equals("") || amount.equals("0") || amount.contains("-")) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (category.equals(no_selected)) {
            customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
        } else if (functions.isNotValidDouble(amount)) {
            String messageDetail = getString(R.string.message_attention_46);
            customDialog.showDialog(R.string.message_attention_01, messageDetail, R.layout.dialog_attention);
        } else {
            success = 1;
        }

        // Formatting runs before the branch, but the formatted amount is used only when success is
        // set.
        amount = functions.getFormattedValue(amount);

        if (success != 0) {
            // A transfer update passes only amount, detail, date, time, the stored dateIdx and
            // isoCode, so account, category and sign are not written on this path.
            if (isTransfer) {
                database.updateTransfer(amount, detail, date, time, dateIdx, isoCode);
                Log.i(TAG, "update transfer: " + dateIdx);
            } else {
                // This local dateIdx hides the field: a new index is built from the chosen date
                // and time. Temp photos are saved first so getPhotoNames reflects them when the
                // row is written.
                String dateIdx = database.getUniqueDateIdx(this.date, time);
                capture.saveTempPhotos();
                database.writeMovement((int) id, account, category, amount, sign, detail,
                        date, time, dateIdx, capture.getPhotoNames(), "", isConfirmed, isTransfer);
            }
            // The toast and finish happen only on success.
            functions.toast(R.string.message_toast_01);
            finish();
        }
    }

    /**
     * Stores the account in preferences and shows it with its icon and a down arrow. The category
     * is cleared because the category list depends on the account.
     */
    private void setAccount(String account, int resource) {
        preferences.edit().putString("account_name", account).apply();
        spinnerAccount.setText(account);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);
        resetSpinnerCategory();
    }

    /**
     * Text and colour are set before the icon, so when the icon resource is not found the error is
     * only logged and the text still updates.
     */
    private void setCategory(String category, int resource, int color) {
        spinnerCategory.setText(category);
        spinnerCategory.setTextColor(getResources().getColor(color));
        try {
            spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Switches the button, image and label between income ("+") and expense (anything else), and
     * stores 0 or 1 under fragment_categories_list.
     */
    private void setTypeAdd(String op, TextView text, ImageView image, Button button) {
        if (op.equals("+")) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_income, 0, 0, 0);
            button.setText(R.string.dialog_categories_income);
            image.setImageResource(R.drawable.cristal_add_income);
            text.setText(R.string.add_income);
            preferences.edit().putInt("fragment_categories_list", 0).apply();
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_expense, 0, 0, 0);
            button.setText(R.string.dialog_categories_expense);
            image.setImageResource(R.drawable.cristal_add_expense);
            text.setText(R.string.add_expense);
            preferences.edit().putInt("fragment_categories_list", 1).apply();
        }
    }

    /**
     * The account picker opens only with a license; otherwise the license-required dialog is
     * shown. Picking an account also clears the category through setAccount.
     */
    private void showDialogAccounts() {
        final List<ModelAccounts> models = database.getListRowAccounts(account);
        PurchaseManager pm = new PurchaseManager(this);
        if (pm.isLicensed()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListAccounts(this, functions.isTablet(), models));
            listView.setOnItemClickListener((adapterView, view, position, id) -> {
                ModelAccounts obj = models.get(position);
                account = obj.getAccount();
                setAccount(obj.getAccount(), obj.getResource());
                dialog.dismiss();
            });
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    /**
     * Seeds the calculator with the current amount text; an empty result leaves the amount
     * unchanged.
     */
    private void showDialogCalculator() {
        String value = editAmount.getText().toString();
        DialogCalculator.newInstance(this, value, str -> {
            if (!str.isEmpty()) {
                editAmount.setText(str);
            }
        }).show(getSupportFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    /**
     * The date field keeps the string returned by the calendar, while the button shows it
     * converted by getDateToDisplay.
     */
    private void showDialogCalendar() {
        DialogCalendar.newInstance(this, date, str -> {
            if (!str.isEmpty()) {
                date = str;
                spinnerDate.setText(functions.getDateToDisplay(str));
            }
        }).show(getSupportFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * Lists the categories for the current sign and account; when there are none, it offers to
     * create categories for that account instead.
     */
    private void showDialogCategories() {
        String category = spinnerCategory.getText().toString();
        final List<ModelCategories> models = database.getListRowCategories(category, sign, account, false);
        if (!models.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListCategories(this, functions.isTablet(), models));
            listView.setOnItemClickListener((adapterView, view, position, id) -> {
                ModelCategories obj = models.get(position);
                setCategory(obj.getCategory(), obj.getResource(), R.color.black);
                dialog.dismiss();
            });
        } else {
            customDialog.showDialogCreateCategories(account);
        }
    }

    /**
     * Shown when the row can't be loaded; it displays the id, and Close both dismisses the dialog
     * and finishes the screen.
     */
    @SuppressLint("SetTextI18n")
    private void showDialogError() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, true);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        textLine1.setText(R.string.message_error_try_again);
        textLine2.setText("id = " + id);
        Button buttonOK = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOK.setText(R.string.button_close);
        buttonOK.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
    }

    /**
     * Replaces the account, category and date pickers for transfer rows.
     */
    private void showDialogMessage() {
        String message = getString(R.string.message_transfer_02);
        customDialog.showDialog(R.string.message_transfer_01, message, R.layout.dialog_attention);
    }

    /**
     * Missing extras default to false and 0, and an id of 0 always leads to the error dialog.
     */
    private void updateView() {
        Intent intent = getIntent();
        boolean isCopy = intent.getBooleanExtra("copy_record", false);
        id = intent.getLongExtra("id", 0);

        String sql = "SELECT * FROM table_movements WHERE _id = '" + id + "'";
        Cursor cursor = database.getCursor(sql);

        Log.i(TAG, "id: " + id);

        // Both the id and an existing row are required; otherwise the error dialog is shown.
        if (id > 0 && cursor.moveToFirst()) {
            Currency currency = new Currency(this);

            Log.i(TAG,"sql: " + sql);

            // get from database
            category = database.getString(cursor, "category");
            account = database.getString(cursor, "account");
            double amount = database.getDouble(cursor, "amount");
            sign = database.getString(cursor, "sign");
            detail = database.getString(cursor, "detail");
            date = database.getString(cursor, "date");
            String time = database.getString(cursor, "time");
            isoCode = database.getString(cursor, "iso_code");
            dateIdx = database.getString(cursor, "date_idx");
            isTransfer = database.getBoolean(cursor, "transfer");
            isConfirmed = database.getBoolean(cursor, "confirmed");

            // get resources
            int accountIcon = database.getAccountIcon(account);
            // The category icon depends on sign, account and transfer state, so it is looked up
            // after all three are read.
            int categoryIcon = database.getCategoryIcon(category, sign, account, isTransfer);

            // set values
            capture.setPhotos(getPhotos(cursor));
            capture.loadPhotos();

            // Copy mode keeps every loaded value but sets id to 0 and changes the title.
            if (isCopy) {
                // copy record
                id = 0;
                TextView textTitle = findViewById(R.id.textTitle);
                textTitle.setText(R.string.copy);
            }

            // These listeners replace the ones set in onCreate, which is why updateView must run
            // after the listeners are wired.
            if (isTransfer) {
                relativeLayoutPhotos.setVisibility(View.GONE);
                spinnerCategory.setOnClickListener(view -> showDialogMessage());
                spinnerAccount.setOnClickListener(view -> showDialogMessage());
                spinnerDate.setOnClickListener(view -> showDialogMessage());
            }

            // set views
            setAccount(account, accountIcon);
            setCategory(category, categoryIcon, R.color.black);
            setTypeAdd(sign, textAdd, imageAmount, buttonCategories);
            editAmount.setText(currency.roundDouble(amount));
            spinnerAccount.setText(account);
            spinnerCategory.setText(category);
            editDetail.setText(detail);
            spinnerDate.setText(functions.getDateToDisplay(date));
            spinnerTime.setText(functions.getTimeToDisplay(time));

        } else {
            showDialogError();
        }
        // The cursor is closed on both branches.
        cursor.close();
    }

    /**
     * Request 1001 is the camera result and 1002 the gallery result; anything other than RESULT_OK
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult()");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    capture.attendImageFromCamera();
                    break;
                case 1002:
                    capture.attendImageFromGallery(intent);
                    break;
            }
        }
    }

    /**
     * Adds a right-slide exit animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_records);

        // initialize objects
        capture = new CapturePhotos(this);
        database = new Database(this);
        customDialog = new CustomDialog(this);
        functions = new Functions(this);
        // The start-up account is replaced by the row's account in updateView when the row loads.
        account = getSelectedAccount();
        preferences = functions.getSharedPreferences();

        // establish the theme
        View contentView = findViewById(android.R.id.content);
        Theme theme = new Theme(this, contentView);

        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        relativeLayoutPhotos = findViewById(R.id.relativeLayoutPhotos);

        theme.setLayoutMain(R.id.layoutMain);
        theme.setScrollMain(R.id.scrollMain);
        textAdd = theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        theme.setTextView(R.id.text03);
        theme.setTextView(R.id.text04);
        FrameLayout frameLayoutAd = findViewById(R.id.layoutBanner);
        frameLayoutAd.setBackgroundResource(theme.getBackgroundColor());
        // The banner container takes the theme background but starts hidden.
        frameLayoutAd.setVisibility(View.GONE);

        // get ImageViews
        ImageView imageCalculator = findViewById(R.id.imageCalculator);
        imageAmount = findViewById(R.id.imageAmount);
        // Default expense image, replaced by setTypeAdd once the row's sign is known.
        imageAmount.setImageResource(R.drawable.cristal_add_expense);

        // get Spinners
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        spinnerTime = theme.setSpinner(R.id.spinnerTime);

        capture.setPhotoViews(contentView);
        theme.setImageButton(R.id.buttonCamera).setOnClickListener(view -> capture.takePhotoFromCamera());
        theme.setImageButton(R.id.buttonGallery).setOnClickListener(view -> capture.takePhotoFromGallery());

        // get Images buttons
        ImageButton imageBack = findViewById(R.id.imageTitle);

        // set Click listeners
        imageBack.setOnClickListener(view -> onBackPressed());
        imageCalculator.setOnClickListener(view -> showDialogCalculator());
        spinnerCategory.setOnClickListener(view -> showDialogCategories());
        spinnerAccount.setOnClickListener(view -> showDialogAccounts());
        spinnerDate.setOnClickListener(view -> showDialogCalendar());
        spinnerTime.setOnClickListener(view -> customDialog.showDialogTime(spinnerTime));

        // get Buttons
        buttonCategories = theme.setButton(R.id.buttonCategories);

        // set Click listeners
        buttonCategories.setOnClickListener(view -> editCategories());
        theme.setButton(R.id.buttonSave).setOnClickListener(view -> saveMovement());

        // initialize AdMob Ad
        bannerManager = new BannerManager(this);
        bannerManager.initializeAdMob();
        bannerManager.setBanner(R.string.id_banner_edit);

        // update view
        updateView();
    }

    /**
     * The banner is told to destroy before the activity is.
     */
    @Override
    public void onDestroy() {
        bannerManager.setDestroy();
        super.onDestroy();
    }

    /**
     * The banner is paused before the activity is.
     */
    @Override
    public void onPause() {
        bannerManager.setPause();
        super.onPause();
    }

    /**
     * Request 1003 is the camera permission and 1004 the gallery permission. Only an explicit
     * denial of the first permission shows the permission dialog; any other result, including an
     * empty array, dispatches the intent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "requestCode: " + requestCode);
        switch (requestCode) {
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    customDialog.showDialogPermission(CustomDialog.PERMISSION_CAMERA);
                } else {
                    capture.dispatchIntentCamera();
                }
                break;
            case 1004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    customDialog.showDialogPermission(CustomDialog.PERMISSION_GALLERY);
                } else {
                    capture.dispatchIntentGallery();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The banner resumes after the activity does, and an analytics object is created on each
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        bannerManager.setResume();
        new SetAnalytics(this);
    }

    /**
     * Back is routed to onBackPressed so the exit animation plays; the method returns false for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

}
