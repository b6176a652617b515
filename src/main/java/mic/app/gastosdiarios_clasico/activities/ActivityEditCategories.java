/*
 * Lists, adds, renames, deletes and copies spending categories for one account or for all
 * accounts, split into an income tab (sign "+") and an expense tab (sign "-"). Every list read
 * goes through getCursor, which filters table_categories by accountName and by the sign that
 * getSign derives from index. Clicks and dialogs store the clicked row id in pointer, and the
 * later menu, edit, icon and delete steps all act on that row. Multi-select state lives in the
 * database "selected" column rather than in memory, so the batch copy and delete dialogs scan the
 * current cursor for flagged rows. Renaming a category also rewrites it in the movement, budget,
 * automatic and record tables.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityEditCategories extends Activity {

    private static final String TAG = "ICON_STORE";
    /**
     * Action codes for showDialogAccounts: NORMAL switches the listed account and offers the
     * all-accounts entry; SHORT only fills a copy-target button and leaves out the current
     * account.
     */
    private static final int GET_ACCOUNT_NORMAL = 0;
    private static final int GET_ACCOUNT_SHORT = 1;
    /**
     * These values must match the row positions of the menu built in showDialogMenu: 0 and 1 come
     * from functions.getListActions(false), and 2 and 3 are the entries appended there.
     */
    private static final int CATEGORY_EDIT = 0;
    private static final int CATEGORY_DELETE = 1;
    private static final int CATEGORY_ICON_REMOVE = 2;
    private static final int CATEGORY_CHANGE_ICON = 3;
    /**
     * Tab index values; getSign maps 0 to "+" and any other value to "-", and the value is
     * persisted under "fragment_categories_list".
     */
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;

    /**
     * True while long-click multi-select is active; a row click then toggles the row's "selected"
     * flag instead of opening the action menu.
     */
    private boolean selectMode = false;
    /**
     * accountName is the account the list shows, which may be the all-accounts label; accountEdit
     * is the account chosen inside the edit dialog and only takes effect on save; oldCategory
     * holds the name before an edit so that updateRecords can find rows to rename.
     */
    private String accountEdit, accountName, oldCategory, iconName;
    /**
     * index is the current tab, pointer is the _id of the last clicked or long-clicked row, and
     * iconName with iconResource carry the icon picked in the gallery until saveCategory or a
     * direct icon update uses them.
     */
    private int index, pointer, iconResource;
    private ImageView imageCategory;
    private ImageButton buttonAdd, buttonCopy, buttonDelete, buttonUndo;
    private Button spinnerAccount;
    private Database database;
    private CustomDialog customDialog;
    private Functions functions;
    private SharedPreferences preferences;
    private AdapterEditCategories adapter;
    private Theme theme;
    private PurchaseManager purchaseManager;
    private TextView textSelectIncome, textSelectExpense;
    private IconFactory iconFactory;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_categories);
        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        database = new Database(this);
        iconFactory = new IconFactory(this);
        purchaseManager = new PurchaseManager(this);
        preferences = functions.getSharedPreferences();
        accountName = database.getFirstSelectedAccount();
        // Reopens on the tab used last, defaulting to expenses.
        index = preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE);

        // Load and set layout
        theme = new Theme(this, findViewById(android.R.id.content));
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        theme.setTextView(R.id.text1);
        ImageButton imageButtonGoBack = findViewById(R.id.imageTitle);
        imageButtonGoBack.setOnClickListener(v -> onBackPressed());

        // Assign resources from the resources file, create and call functions that manage events
        buttonAdd = theme.setImageButton(R.id.buttonAdd);
        buttonCopy = theme.setImageButton(R.id.buttonCopy);
        buttonDelete = theme.setImageButton(R.id.buttonDelete);
        buttonUndo = theme.setImageButton(R.id.buttonUndo);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        LinearLayout linearLayoutTab = findViewById(R.id.layoutTabs);
        linearLayoutTab.setBackgroundResource(theme.getCellNormalResource());
        textSelectIncome = theme.setTextView(R.id.textSelectIncome);
        textSelectExpense = theme.setTextView(R.id.textSelectExpense);
        if (preferences.getBoolean("hide_tab_layout", false)) {
            linearLayoutTab.setVisibility(View.GONE);
        }
        ListView listViewCategories = theme.setListView(R.id.listCategories);
        // The adapter must exist before the setSelectMode, unSelectAllCategories and
        // setSelectCategories calls below, because each of those ends in updateAdapter, which
        // calls adapter.changeCursor.
        Cursor cursor = getCursor();
        adapter = new AdapterEditCategories(this, cursor, database, iconFactory);
        listViewCategories.setAdapter(adapter);
        spinnerAccount.setText(accountName);
        setSelectMode(false);
        // Clears "selected" flags left in the database by an earlier session, so no row starts out
        // marked.
        unSelectAllCategories();
        // Applies the restored tab: highlights it and reloads the list with the matching sign.
        setSelectCategories(index);

        buttonAdd.setOnClickListener(view -> showDialogEdit(true));
        buttonCopy.setOnClickListener(view -> showDialogCopy());
        buttonDelete.setOnClickListener(view -> showDialogDelete());
        buttonUndo.setOnClickListener(view -> {
            setSelectMode(false);
            unSelectAllCategories();
        });
        spinnerAccount.setOnClickListener(view -> showDialogAccounts(spinnerAccount, GET_ACCOUNT_NORMAL));

        textSelectIncome.setOnClickListener(view -> setSelectCategories(CATEGORIES_FOR_INCOME));
        textSelectExpense.setOnClickListener(view -> setSelectCategories(CATEGORIES_FOR_EXPENSE));

        listViewCategories.setOnItemClickListener((parent, view, position, id) -> {
            // The row id, not the list position, is kept, because later queries look rows up by
            // _id.
            pointer = (int) id;
            if (selectMode) {
                selectCategory();
            } else {
                showDialogMenu(view);
            }
        });
        // Without a license, long click is not attached, so select mode and the copy and delete
        // batch actions cannot be reached, and the account chooser is hidden.
        if (purchaseManager.isLicensed()) {
            listViewCategories.setOnItemLongClickListener((parent, view, position, id) -> {
                pointer = (int) id;
                // With all accounts listed, the cursor mixes accounts, so batch selection is
                // refused; the account button is also disabled while selecting, so this view
                // cannot be entered in select mode.
                if (accountName.equals(getString(R.string.account_all))) {
                    Log.e(TAG, "Selection is not possible!");
                } else {
                    setSelectMode(true);
                    selectCategory();
                }
                return true;
            });
        } else {
            findViewById(R.id.layoutAccount).setVisibility(View.GONE);
        }

        // Go to IconStore
        Button buttonIconStore = theme.setButton(R.id.buttonIconStore);
        buttonIconStore.setOnClickListener(view -> {
            Intent intent = new Intent(this, ActivityStore.class);
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through onBackPressed so it gets the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Toggles the "selected" flag of the row whose _id is pointer, then reloads the list so the
     * adapter can show the new state; the local pointer shadows the field with the id read back
     * from the row.
     */
    private void selectCategory() {
        Cursor cursor = database.getCursorWhere("table_categories", "*", "_id='" + pointer + "'", "");
        if (cursor.moveToFirst()) {
            int pointer = database.getInteger(cursor, "_id");
            if (database.getBoolean(cursor, "selected")) {
                database.unSelectCategory(pointer);
            } else {
                database.selectCategory(pointer);
            }
            updateAdapter();
        }
        cursor.close();
    }

    /**
     * Copies each selected row from the current account and tab into accountName, skipping names
     * that already exist there with the current sign, and counts only rows actually written.
     * Because getCursor filters by getSign(), the sign read from each row matches the sign used in
     * the existence check. Afterwards the list switches to the target account, selection is
     * cleared, and a toast appears only if count is above zero. Example: three selected rows where
     * one already exists in the target give count 2 and two new rows.
     */
    private void copyItems(String accountName) {
        int count = 0;
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            do {
                String category = database.getString(cursor, "category");
                String icon = database.getString(cursor, "icon");
                String sign = database.getString(cursor, "sign");
                boolean selected = database.getBoolean(cursor, "selected");
                if (selected) {
                    if (!database.existCategory(category, accountName, getSign())) {
                        count++;
                        // Passes 0 as the id, the same value showDialogEdit sets in pointer for a
                        // new category.
                        database.writeCategory(
                                0, accountName, category, icon, sign, false);
                    }
                }
            } while (cursor.moveToNext());
        } else {
            // Shown when the current account and tab have no categories at all.
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        cursor.close();
        // Changes the list to the target account so the copied rows are visible.
        this.accountName = accountName;
        spinnerAccount.setText(accountName);
        unSelectAllCategories();
        setSelectMode(false);
        updateAdapter();
        if (count > 0) {
            functions.toast(R.string.message_toast_01);
        }
    }

    /**
     * Builds the list query from accountName and the current tab's sign, sorted by category and
     * then account; in the all-accounts case the account filter is dropped, so the same name can
     * appear once per account.
     */
    private Cursor getCursor() {
        Cursor cursor;
        String sign = getSign();
        if (accountName.equals(getString(R.string.account_all))) {
            cursor = database.getCursorWhere("table_categories", "*",
                    "sign='" + sign + "'", "category, account"
            );
        } else {
            cursor = database.getCursorWhere("table_categories", "*",
                    "account='" + accountName + "' AND sign='" + sign + "'", "category, account"
            );
        }
        return cursor;
    }

    /**
     * Renames a category in the four tables that refer to it by name; when account is the
     * all-accounts label, no account condition is added and the rename applies to every account.
     */
    private void updateRecords(String oldCategory, String newCategory, String account) {
        String accountCondition = "";
        if (!account.equals(getString(R.string.account_all))) {
            accountCondition = " AND account='" + account + "'";
        }
        database.update("table_movements", "category", newCategory, "category='" + oldCategory + "'" + accountCondition);
        database.update("table_budgets", "category", newCategory, "category='" + oldCategory + "'" + accountCondition);
        database.update("table_automatics", "category", newCategory, "category='" + oldCategory + "'" + accountCondition);
        database.update("table_records", "category", newCategory, "category='" + oldCategory + "'" + accountCondition);
    }

    /**
     * Tells the adapter whether rows from several accounts are shown, then swaps in a fresh cursor
     * for the current account and tab; every data change in this class ends here.
     */
    private void updateAdapter() {
        boolean isViewAccounts = accountName.equals(getString(R.string.account_all));
        adapter.setAllAccounts(isViewAccounts);
        Cursor cursor = getCursor();
        adapter.changeCursor(cursor);
    }

    /**
     * Reads one column of the row with _id pointer, but only if that row has the current tab's
     * sign; returns an empty string when no such row exists.
     */
    private String getCategory(int pointer, String field) {
        Cursor cursor = database.getCursorWhere("table_categories", field,
                "_id='" + pointer + "' AND sign='" + getSign() + "'", ""
        );
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    private void delete(View view) {
        // Writes the marker value "delete_category" into the "new_category" preference that
        // saveCategory otherwise fills with the last added name.
        preferences.edit().putString("new_category", "delete_category").apply();
        database.delete("table_categories", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_02);
        // view is the list row that was clicked; the refresh is delayed by the animation length so
        // the row animates before the new cursor removes it.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete));
        new Handler(Looper.getMainLooper()).postDelayed(this::updateAdapter, functions.getAnimationDelay());
    }

    /**
     * Deletes every selected row in the current account and tab and shows a toast only when at
     * least one was removed.
     */
    private void deleteItems() {
        int count = 0;
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            do {
                int pointer = database.getInteger(cursor, "_id");
                boolean selected = database.getBoolean(cursor, "selected");
                if (selected) {
                    count++;
                    database.delete("table_categories", "_id='" + pointer + "'");
                }
            } while (cursor.moveToNext());
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        cursor.close();
        // Rows selected on the other tab are not deleted, and are unselected as a copy does.
        unSelectAllCategories();
        setSelectMode(false);
        updateAdapter();
        if (count > 0) {
            functions.toast(R.string.message_toast_02);
        }
    }

    private void remove() {
        // Resets the icon to "empty_image"; an edit opened on such a row starts with iconName
        // "symbol_10" and the empty drawable.
        database.update("table_categories", "icon", "empty_image", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_01);
        updateAdapter();
    }

    /**
     * Writes one copy of the new category, with the given icon and the current sign, into each
     * account returned by getListAccounts.
     */
    private void addCategoryAllAccounts(String category, String image) {
        for (String accountName : database.getListAccounts()) {
            database.writeCategory(
                    0, accountName, category, image, getSign(), false);
        }
    }

    /**
     * Validates the typed name and then adds or updates. Only trailing spaces are trimmed, so a
     * leading space is rejected; an apostrophe is also rejected because names are placed inside
     * single-quoted SQL condition strings. Add and edit use different existence checks, and the
     * edit form also passes pointer. The dialog stays open on any failed check and closes only
     * after a successful write.
     */
    private void saveCategory(boolean addCategory, EditText categoryAdd, Dialog dialog) {
        String category = functions.trimEnd(categoryAdd.getText().toString());
        boolean allAccounts = accountEdit.equals(getString(R.string.account_all));
        String firstCharacter = "";
        // Guards substring against an empty name; with an empty name, firstCharacter stays "" and
        // the leading-space check passes.
        if (category.length() >= 1) {
            firstCharacter = category.substring(0, 1);
        }
        if (firstCharacter.equals(" ")) {
            customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
        } else if (category.contains("'")) {
            customDialog.showDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
        } else {
            boolean exist;
            if (addCategory) {
                exist = database.existCategory(category, accountEdit, getSign());
            } else {
                // The edit form passes pointer so that the row being edited is part of the check.
                exist = database.existCategory(category, accountEdit, getSign(), pointer);
            }
            if (exist) {
                customDialog.showDialog(R.string.message_exist_category, "", R.layout.dialog_attention);
            } else {
                if (addCategory) {
                    if (allAccounts) {
                        addCategoryAllAccounts(category, iconName);
                    } else {
                        // Store the last added category and its icon in the preferences
                        database.writeCategory(pointer, accountEdit, category, iconName, getSign(), false);
                        // Only a single-account add records the last added name and icon resource
                        // in the preferences.
                        preferences.edit().putString("new_category", category).apply();
                        preferences.edit().putInt("icon_category", iconResource).apply();
                    }
                } else {
                    if (allAccounts) {
                        // Renames by the old name in all accounts at once, together with its icon.
                        database.updateCategories(oldCategory, category, iconName);
                    } else {
                        database.writeCategory(pointer, accountEdit, category, iconName, getSign(), false);
                    }
                    // Runs after the category rows change so that movements, budgets, automatics
                    // and records keep pointing to the new name.
                    updateRecords(oldCategory, category, accountEdit);
                }
                functions.toast(R.string.message_toast_01);
                updateAdapter();
                dialog.dismiss();
            }
        }
    }

    /**
     * The empty condition clears the flag on every row of every account and both signs, not only
     * the rows on screen.
     */
    private void unSelectAllCategories() {
        database.update("table_categories", "selected", "0", "");
        updateAdapter();
    }

    /**
     * Switches the bottom buttons between add mode and batch mode. The account button is disabled
     * while selecting because copy and delete act on the current account's cursor.
     */
    private void setSelectMode(boolean mode) {
        selectMode = mode;
        if (mode) {
            buttonAdd.setVisibility(View.GONE);
            // The copy button appears only when functions.isScreenPRO() returns true; otherwise,
            // select mode offers only delete and undo.
            if (functions.isScreenPRO()) {
                buttonCopy.setVisibility(View.VISIBLE);
            }
            buttonDelete.setVisibility(View.VISIBLE);
            buttonUndo.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);
        } else {
            buttonAdd.setVisibility(View.VISIBLE);
            buttonCopy.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            buttonUndo.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);
        }
    }

    /**
     * Highlights the chosen tab, stores it for the next start, and reloads the list with the sign
     * from getSign; a value other than 0 or 1 changes no tab background.
     */
    private void setSelectCategories(int index) {
        this.index = index;
        if (this.index == CATEGORIES_FOR_INCOME) {
            textSelectIncome.setBackgroundResource(theme.getCellSundayResource());
            textSelectExpense.setBackgroundResource(0);
        }
        if (this.index == CATEGORIES_FOR_EXPENSE) {
            textSelectExpense.setBackgroundResource(theme.getCellSundayResource());
            textSelectIncome.setBackgroundResource(0);
        }
        preferences.edit().putInt("fragment_categories_list", this.index).apply();
        updateAdapter();
    }

    /**
     * Joins the names of selected rows in the current cursor with ", " and removes the trailing
     * separator; for example, "Food, Rent, " becomes "Food, Rent". With nothing selected, it shows
     * a warning and returns "", which tells both batch dialogs not to open.
     */
    private String getSelectedItems() {
        String list = "";
        int count = 0;
        Cursor cursor = getCursor();
        StringBuilder stringBuilder = new StringBuilder();
        if (cursor.moveToFirst()) {
            do {
                boolean selected = database.getBoolean(cursor, "selected");
                if (selected) {
                    count++;
                    String category = database.getString(cursor, "category");
                    stringBuilder.append(category).append(", ");
                }
            } while (cursor.moveToNext());
            cursor.moveToFirst();
        }
        cursor.close();
        if (count == 0) {
            customDialog.showDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
        } else if (count > 0) {
            list = stringBuilder.substring(0, stringBuilder.length() - 2);
        }
        return list;
    }

    private void showDialogCopy() {
        String selectedItems = getSelectedItems();
        if (!selectedItems.isEmpty()) {
            // The target button starts with the dialog layout's own text; the export click
            // compares it with R.string.spinner_text to detect that no account was picked.
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_paste, true);
            Button spinnerTarget = customDialog.setSpinnerDialog(R.id.buttonTarget);
            TextView textViewMessage = customDialog.setTextDialog(R.id.textBody);
            Button buttonExport = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            customDialog.setTextDialog(R.id.text1);
            textViewMessage.setText(selectedItems);
            // SHORT mode leaves the current account out of the choices, so a copy cannot target
            // its own source.
            spinnerTarget.setOnClickListener(view -> showDialogAccounts(spinnerTarget, GET_ACCOUNT_SHORT));
            buttonExport.setOnClickListener(view -> {
                String target = spinnerTarget.getText().toString();
                if (target.equals(getString(R.string.spinner_text))) {
                    customDialog.showDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
                } else {
                    copyItems(target);
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(view -> dialog.dismiss());
        }
    }

    private void showDialogDelete() {
        String selectedItems = getSelectedItems();
        if (!selectedItems.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
            TextView textViewMessage = customDialog.setTextDialog(R.id.textBody);
            Button buttonDelete = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            // The confirmation lists the names that will be deleted, below the question.
            textViewMessage.setText(getString(R.string.message_question_11) + " \n \n" + selectedItems);
            buttonDelete.setOnClickListener(view -> {
                deleteItems();
                dialog.dismiss();
            });
            buttonCancel.setOnClickListener(view -> dialog.dismiss());
        }
    }

    /**
     * Account picker used by the main account button and by the copy target. In NORMAL mode, the
     * all-accounts entry is appended and a pick changes accountName and reloads the list. In SHORT
     * mode, the current account is removed and a pick only changes the text of the given button.
     */
    private void showDialogAccounts(TextView spinnerAccounts, int action) {
        List<ModelAccounts> accounts = database.getListRowAccounts(accountName);
        boolean selected = false;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        int index = -1;
        if (action == GET_ACCOUNT_NORMAL) {
            // The all-accounts entry is added unflagged; getListRowAccounts receives accountName,
            // and its rows supply whatever selection marking the adapter shows.
            accounts.add(new ModelAccounts(getString(R.string.account_all), R.drawable.acc_cards, selected));
        }
        if (action == GET_ACCOUNT_SHORT) {
            index = search(accounts);
            if (index > -1) {
                accounts.remove(index);
            }
        }
        ListView listViewAccounts = customDialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapter = new AdapterListAccounts(this, functions.isTablet(), accounts);
        listViewAccounts.setAdapter(adapter);
        listViewAccounts.setOnItemClickListener((parent, view1, position, id) -> {
            ModelAccounts model = accounts.get(position);
            if (action == GET_ACCOUNT_NORMAL) {
                this.accountName = model.getAccount();
                spinnerAccounts.setText(this.accountName);
                updateAdapter();
            } else {
                spinnerAccounts.setText(model.getAccount());
            }
            dialog.dismiss();
        });
    }

    /**
     * Returns the position of accountName in the list, or -1 when it is not present, including for
     * an empty list.
     */
    private int search(List<ModelAccounts> accounts) {
        if (!accounts.isEmpty()) {
            for (int i = 0; i < accounts.size(); i++) {
                ModelAccounts model = accounts.get(i);
                if (accountName.equals(model.getAccount())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Opens the same form for a new category (addCategory true) or for the row in pointer. A new
     * category resets pointer to 0, starts with the empty icon in the listed account, and keeps
     * Save disabled until the text watcher enables it. An edit loads the name, icon and account of
     * the row, so pointer must already hold a row id from the current tab.
     */
    private void showDialogEdit(boolean addCategory) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_category, true);
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        imageCategory = dialog.findViewById(R.id.imageCategory);
        EditText categoryItem = dialog.findViewById(R.id.editCategory);
        TextView spinnerAccounts = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        if (!purchaseManager.isLicensed()) {
            spinnerAccounts.setVisibility(View.GONE);
        }
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        if (addCategory) {
            // Resetting pointer here means any later menu action needs a fresh row click.
            pointer = 0;
            iconName = "empty_image";
            iconResource = R.drawable.category_empty;
            categoryItem.setText("");
            accountEdit = accountName;
            buttonSave.setEnabled(false);
            titleDialog.setText(R.string.category_new);
        } else {
            // Each getCategory call also filters by the current sign, so all three values come
            // from the same row.
            oldCategory = getCategory(pointer, "category");
            iconName = getCategory(pointer, "icon");
            if (iconName.equals("empty_image")) {
                iconName = "symbol_10";
                iconResource = R.drawable.category_empty;
            } else {
                iconResource = iconFactory.getCategoryResource(iconName);
            }
            categoryItem.setText(oldCategory);
            accountEdit = getCategory(pointer, "account");
            titleDialog.setText(R.string.category_edit);
        }
        imageCategory.setImageResource(iconResource);
        spinnerAccounts.setText(accountEdit);
        categoryItem.addTextChangedListener(functions.getWatcher(categoryItem, buttonSave));
        // Opening the gallery from the form only updates the preview and the icon fields; nothing
        // is written until Save.
        imageCategory.setOnClickListener(view -> showGalleryIcons(true));
        // This overload picks the account for the form only, not for the list.
        spinnerAccounts.setOnClickListener(view -> showDialogAccounts(spinnerAccounts));
        buttonSave.setOnClickListener(view -> saveCategory(addCategory, categoryItem, dialog));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Picker for the edit form: it builds the list around accountEdit, always offers the
     * all-accounts entry flagged when it is the current choice, and only changes accountEdit, so
     * the category moves only when saveCategory runs.
     */
    private void showDialogAccounts(TextView spinnerAccounts) {
        List<ModelAccounts> accounts = database.getListRowAccounts(accountEdit);
        String allAccounts = getString(R.string.account_all);
        boolean selected = accountEdit.equals(allAccounts);
        accounts.add(new ModelAccounts(allAccounts, R.drawable.acc_cards, selected));
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listViewAccounts = customDialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapter = new AdapterListAccounts(this, functions.isTablet(), accounts);
        listViewAccounts.setAdapter(adapter);
        listViewAccounts.setOnItemClickListener((parent, view1, position, id) -> {
            ModelAccounts model = accounts.get(position);
            accountEdit = model.getAccount();
            spinnerAccounts.setText(accountEdit);
            dialog.dismiss();
        });
    }

    /**
     * Action menu for one row; pointer already holds the clicked row's id, and view is kept so a
     * delete can animate that row.
     */
    private void showDialogMenu(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        boolean tablet = functions.isTablet();
        List<ModelImageText> actions = functions.getListActions(false);
        actions.add(new ModelImageText(getString(R.string.remove_icon), R.drawable.option_remove_icon));
        actions.add(new ModelImageText(getString(R.string.change_icon), R.drawable.option_change_icon));
        ListView listViewAction = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(this, tablet, actions, true);
        listViewAction.setAdapter(adapter);
        listViewAction.setOnItemClickListener((parent, view1, position, id) -> {
            switch (position) {
                case CATEGORY_EDIT:
                    showDialogEdit(false);
                    break;
                case CATEGORY_DELETE:
                    showDialogDelete(view);
                    break;
                case CATEGORY_ICON_REMOVE:
                    showDialogRemoveIcon();
                    break;
                case CATEGORY_CHANGE_ICON:
                    showGalleryIcons(false);
                    break;
            }
            // The menu closes after any pick; the chosen action opens its own dialog or gallery
            // first.
            dialog.dismiss();
        });
    }

    /**
     * Asks for confirmation before remove() resets the icon of the row in pointer.
     */
    private void showDialogRemoveIcon() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textViewMessage = customDialog.setTextDialog(R.id.textBody);
        Button buttonRemove = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textViewMessage.setText(R.string.message_question_06);
        buttonRemove.setOnClickListener(view -> {
            remove();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    private void showDialogDelete(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textViewMessage = customDialog.setTextDialog(R.id.textBody);
        Button buttonDelete = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textViewMessage.setText(R.string.message_question_01);
        // The confirmation dialog is closed before delete starts the row animation and the delayed
        // refresh.
        buttonDelete.setOnClickListener(v -> {
            dialog.dismiss();
            delete(view);
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows icons from purchased packs followed by the free pack in a five-column grid. From the
     * edit form, a pick only sets iconName, iconResource and the preview image; from the row menu,
     * it writes the icon name to the row in pointer right away.
     */
    private void showGalleryIcons(boolean fromEdit) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_gallery, true);
        List<Section> sections = iconFactory.getSectionsFromPurchasedPacks();
        sections.add(new Section(getString(R.string.pack_free), iconFactory.getListCategoryModel()));
        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);
        AdapterGallerySectioned adapter = new AdapterGallerySectioned(this, sections, recyclerView);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener((parent, position, view) -> {
                    ModelIcon model = adapter.getItem(position);
                    iconName = model.getName();
                    iconResource = model.getResource();
                    if (fromEdit) {
                        imageCategory.setImageResource(iconResource);
                    } else {
                        database.update("table_categories", "icon", iconName, "_id='" + pointer + "'");
                        updateAdapter();
                    }
                    dialog.dismiss();
                });
    }

    /**
     * Maps the tab to the stored sign: the income tab (0) gives "+", and any other index gives
     * "-".
     */
    private String getSign() {
        String sign = "-";
        if (index == CATEGORIES_FOR_INCOME) {
            sign = "+";
        }
        return sign;
    }
}
