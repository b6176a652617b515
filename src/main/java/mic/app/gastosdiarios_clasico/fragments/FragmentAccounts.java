/*
 * Lists the accounts stored in table_accounts, shows running totals per currency, and hosts the
 * dialogs that add, edit, delete, reset, re-icon and inspect an account, move money between two
 * accounts and refresh exchange rates. The list is backed by the cursor field. Picking a row
 * stores its id in pointer and moves that cursor to the row, and the edit, delete, details, reset
 * and icon actions then read from that row. updateOnBackground runs readDatabase on a worker
 * thread, which recomputes income, expense and balance for each account, writes them back and sums
 * balances per currency; it then returns to the main thread to redraw the totals and swap in a
 * fresh cursor. A transfer writes one outgoing and one incoming movement that share a date index,
 * and goes through a converter dialog first when the two accounts use different currencies.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.AddNewCurrencies;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.NetworkState;
import mic.app.gastosdiarios_clasico.utils.RequestExchangeRate;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAccounts extends Fragment {

    private static final String TAG = "ACCOUNT_TAG";
    /**
     * Value of messageError meaning every validation passed; any other value is the string
     * resource of the first failed check.
     */
    private static final int NOT_ERROR = 0;
    /**
     * Possible values of the "account_selection" preference; showDialogEdit marks a new account as
     * selected only when the stored value equals SELECTION_ALL_ACCOUNTS.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * Row positions in the action list that showDialogMenu builds. The last two match the reset
     * and change-icon rows appended there, and the first three must follow the order that
     * functions.getListActions(true) returns.
     */
    private static final int ACCOUNT_EDIT = 0;
    private static final int ACCOUNT_DELETE = 1;
    private static final int ACCOUNT_DETAILS = 2;
    private static final int ACCOUNT_RESET = 3;
    private static final int ACCOUNT_CHANGE_ICON = 4;
    /**
     * Guards updateOnBackground so a second reload is not started while one is still running; it
     * is cleared in the main-thread step that ends each reload.
     */
    private boolean isUpdating = false;
    /**
     * Cursor over all accounts, in the order set by getCursorAccount, that is handed to the
     * adapter. showDialogMenu and reset move it to the row at pointer, and getString, getDouble
     * and getBoolean read the current row. updateAdapter replaces it and onDestroy closes the last
     * one.
     */
    private Cursor cursor;
    private SharedPreferences preferences;
    private SetAnalytics analytics;
    private Activity activity;
    private Context context;
    private Currency currency;
    private CustomDialog customDialog;
    private Functions functions;
    private ListView listAccounts;
    private LinearLayout layoutProgress;
    private LinearLayout layoutNegative;
    private LinearLayout layoutPositive;
    private LinearLayout layoutLine1, layoutLine2;
    private AdapterAccounts adapter;
    /**
     * Static, so it is shared by every instance of this fragment; each onCreateView assigns a new
     * Database to it.
     */
    private static Database database;
    private CheckBox checkDelete;
    private Dialog dlgEdit;
    private EditText editAccountName;
    private EditText editDetail;
    private EditText editAmount;
    private ImageView imageBalance;
    private ImageView imageTotal;
    private ImageView imageAccount;
    private Button buttonSave;
    private Button spinnerType;
    private Button spinnerCurrency;
    private Button spinnerSource;
    private Button spinnerTarget;
    private Button spinnerDate;
    private Button spinnerTime;
    private EditText editInitialBalance;
    private EditText editLimitNegative;
    private EditText editLimitPositive;
    private TextView textTotal1, textTotal2, textTotal3, textTotal4;
    private IconFactory iconFactory;
    /**
     * Currency code of the app, read once in onCreateView. Totals, rate requests and the defaults
     * for a new account are all measured against it.
     */
    private String appIsoCode;
    /**
     * Date chosen in the transfer dialog, in the form functions.getDate returns.
     * showDialogTransfer sets it to today, showDialogCalendar replaces it, and save stamps both
     * movements with it.
     */
    private String currentDate;
    private int messageError;
    /**
     * _id of the account the current action works on. showDialogMenu sets it from the tapped row,
     * and showDialogEdit sets it to 0 for a new account before it is passed to writeAccount.
     */
    private int pointer;
    /**
     * Per-currency totals of the accounts included in totals. readDatabase rebuilds it on a worker
     * thread with the app currency always at index 0, and updateBalances reads it on the main
     * thread afterwards.
     */
    private List<ModelAccounts> accountTotals = new ArrayList<>();
    /**
     * Edit-form state. showDialogEdit loads these fields, the dialog's switches and pickers change
     * them, and saveOnBackground writes them. accountName keeps the name as loaded so that a
     * rename can be detected.
     */
    private boolean isNewAccount;
    private boolean accountIsBalancePositive;
    private boolean accountIsIncludeForTotal;
    private boolean accountIsSelected;
    private double accountInitialBalance, accountNegativeMax, accountPositiveMax;
    private double accountIncome = 0, accountExpense = 0, accountBalance = 0;
    private double accountRate;
    private String accountName, accountDescription, accountIcon, accountSign, accountIsoCode;

    /**
     * Counts the movements of the account whose _id is record. It looks up the name first, then
     * counts the movements stored under that name, so an unknown id or an empty name gives 0.
     */
    private int getAccountCount(int record) {
        Cursor cursor = database.getCursorWhere("table_accounts", "account", "_id='" + record + "'", "");
        String account = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        int result = 0;
        if (!account.isEmpty()) {
            cursor = database.getCursorWhere("table_movements", "*", "account='" + account + "'", "");
            result = cursor.moveToFirst() ? cursor.getCount() : 0;
        }
        cursor.close();
        return result;
    }

    /**
     * For an expense account, the available amount is the negative limit plus the stored balance.
     * For example, a limit of 1000 and a balance of -250 give 750. An id with no row gives 0.
     */
    private double getAvailableBalance() {
        double result = 0;
        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + pointer + "'", "");
        if (cursor.moveToFirst()) {
            String type = database.getString(cursor, "sign");
            double balance = database.getDouble(cursor, "balance");
            if (type.equals("+")) {
                // -1 marks income accounts, which have no negative limit
                result = -1;
            } else {
                double negative_max = database.getDouble(cursor, "negative_max");
                result = negative_max + balance;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Name of the first account row in the database's default order, or the localized cash label
     * when the table is empty; delete uses it to choose the account that becomes selected.
     */
    private String getFirstAccount() {
        Cursor cursor = database.getCursorOrder("table_accounts", "account", "");
        String account = cursor.moveToFirst() ? cursor.getString(0) : context.getString(R.string.cash);
        cursor.close();
        return account;
    }

    /**
     * Distinct currency codes used by accounts other than the app's own, in row order. For
     * example, accounts in EUR, EUR and USD under an app in MXN give [EUR, USD]. The query already
     * excludes appIsoCode, and the check inside the loop also removes duplicates.
     */
    private List<String> getListIsoCodes() {
        List<String> list = new ArrayList<>();
        Cursor cursor = database.getCursorWhere("table_accounts", "*", "iso_code<>'" + appIsoCode + "'", "");
        if (cursor.moveToFirst()) {
            do {
                String code = database.getString(cursor, "iso_code");
                if (!code.equals(appIsoCode) && !list.contains(code)) {
                    list.add(code);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Formats the entry at pos with its own currency code and symbol, so each total is shown in
     * its own currency.
     */
    private String getTotalFrom(int pos, List<ModelAccounts> accountTotals) {
        ModelAccounts totals = accountTotals.get(pos);
        return currency.format(totals.getTotal(), totals.getIsoCode(), totals.getSymbol());
    }

    /**
     * Lets the user pick the source or target account of a transfer. The list is built from the
     * spinner's current text, and the chosen account name is written back into that same spinner,
     * which saveTransfer later reads.
     */
    private void showDialogAccounts(TextView spinner) {
        String currentAccount = spinner.getText().toString();
        List<ModelAccounts> accountList = database.getListRowAccounts(currentAccount);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView list = customDialog.setListViewDialog(R.id.listView);
        list.setAdapter(new AdapterListAccounts(context, functions.isTablet(), accountList));
        list.setOnItemClickListener((parent, v, position, id) -> {
            ModelAccounts model = accountList.get(position);
            spinner.setText(model.getAccount());
            dialog.dismiss();
        });
    }

    /**
     * Opens the calculator with the typed amount; an empty result leaves the amount unchanged.
     */
    private void showDialogCalculator() {
        String value = editAmount.getText().toString();
        DialogCalculator.newInstance(context, value, result -> {
            if (!result.isEmpty()) {
                editAmount.setText(result);
            }
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    /**
     * An empty result keeps the previous date. Otherwise currentDate keeps the raw value and the
     * spinner shows the display form.
     */
    private void showDialogCalendar() {
        DialogCalendar.newInstance(context, currentDate, result -> {
            if (!result.isEmpty()) {
                currentDate = result;
                spinnerDate.setText(functions.getDateToDisplay(result));
            }
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * AddNewCurrencies is run before the currency rows are read. Picking a row sets
     * accountIsoCode, which is the value saveOnBackground writes, and scrollListCurrencies then
     * brings the selected row into view.
     */
    private void showDialogCurrencies() {
        new AddNewCurrencies(context);
        final List<ModelCurrency> listRow = database.getListRowCurrencies(accountIsoCode);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView list = customDialog.setListViewDialog(R.id.listView);
        list.setAdapter(new AdapterCurrencies(context, listRow));
        list.setOnItemClickListener((parent, v, position, id) -> {
            ModelCurrency model = listRow.get(position);
            accountIsoCode = model.getIsoCode();
            spinnerCurrency.setText(accountIsoCode);
            dialog.dismiss();
        });
        scrollListCurrencies(list, listRow);
    }

    /**
     * Shown by saveTransfer when the source and target currencies differ. The rate icon's click
     * requests a rate and fills the target amount, and performClick below fires that first request
     * at once. OK passes the target amount to saveConverted, while Cancel leaves the transfer
     * dialog open.
     */
    private void showDialogCurrencyConverter(String source, String target, String value, String detail, Dialog dialogTransfer) {
        String sourceIsoCode = database.getISOCodeFromAccount(source);
        String targetIsoCode = database.getISOCodeFromAccount(target);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_currency_converter, true);
        TextView info = customDialog.setTextDialog(R.id.textInfo);
        TextView sourceIso = dialog.findViewById(R.id.textSourceIsoCode);
        TextView targetIso = dialog.findViewById(R.id.textTargetIsoCode);
        ImageView imageLoading = dialog.findViewById(R.id.imageLoading);
        TextView sourceAmount = dialog.findViewById(R.id.textSourceAmount);
        EditText targetAmount = customDialog.setEditDialog(R.id.editTargetAmount);
        // Offline, only the notice text changes; the rate request below is still made.
        if (!isOnline()) info.setText(R.string.message_attention_40);
        sourceIso.setText(sourceIsoCode);
        targetIso.setText(targetIsoCode);
        sourceAmount.setText(value);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonClose);
        // The target field starts empty, so OK starts disabled; the watcher added next receives
        // both the field and the button.
        if (targetAmount.getText().toString().isEmpty())
            buttonOk.setEnabled(false);
        targetAmount.addTextChangedListener(functions.getWatcher(targetAmount, buttonOk));
        imageLoading.setOnClickListener(new AccountsClickListener(this, imageLoading, sourceIsoCode,
                targetIsoCode, value, targetAmount));
        buttonOk.setOnClickListener(v -> saveConverted(dialog, dialogTransfer, targetAmount,
                source, target, value, detail, v));
        buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Starts the first rate request before the dialog is shown, so the spin animation and the
        // filled amount appear without a tap.
        imageLoading.performClick();
        dialog.show();
    }

    /**
     * Confirms a deletion. When the account has movements, the count is shown together with the
     * checkbox that delete reads; otherwise the count and the checkbox are hidden.
     */
    private void showDialogDelete(View view) {
        int cuantos = getAccountCount(pointer);
        Dialog dlg = customDialog.buildDialog(R.layout.dialog_delete_account, true);
        customDialog.setTextDialog(R.id.textBody);
        TextView textMessage1 = customDialog.setTextDialog(R.id.textMessage1);
        TextView textMessage2 = customDialog.setTextDialog(R.id.textMessage2);
        checkDelete = customDialog.setCheckBoxDialog(R.id.checkDelete);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        if (cuantos > 0) {
            String message = context.getString(R.string.database_table_1) + " " + cuantos;
            textMessage1.setText(R.string.message_attention_25);
            textMessage2.setText(message);
        } else {
            textMessage1.setText(R.string.message_attention_24);
            textMessage2.setVisibility(View.GONE);
            checkDelete.setVisibility(View.GONE);
        }
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        // Deletes the row, then plays the row's delete animation and waits for the animation delay
        // before reloading, so that the row vanishes after the animation instead of before it.
        buttonOk.setOnClickListener(v -> {
            delete(pointer);
            functions.toast(R.string.message_toast_02);
            dlg.dismiss();
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.delete));
            new Handler(Looper.getMainLooper()).postDelayed(this::updateOnBackground, functions.getAnimationDelay());
        });
        buttonCancel.setOnClickListener(v -> {
            dlg.dismiss();
        });
    }

    /**
     * Shows today, this week, this month and this year for the selected account, each as income,
     * expense and their difference. It reads the balance and the name from the cursor row that
     * showDialogMenu positioned.
     */
    private void showDialogDetails() {
        Dialog dlg = customDialog.buildDialog(R.layout.dialog_account_details, true);
        customDialog.setHeaderDialog(R.id.textHeader01);
        customDialog.setHeaderDialog(R.id.textHeader02);
        customDialog.setHeaderDialog(R.id.textHeader03);
        customDialog.setHeaderDialog(R.id.textHeader04);
        customDialog.setCellDialog(R.id.labelIncome01);
        customDialog.setCellDialog(R.id.labelIncome02);
        customDialog.setCellDialog(R.id.labelIncome03);
        customDialog.setCellDialog(R.id.labelIncome04);
        customDialog.setCellDialog(R.id.labelExpense01);
        customDialog.setCellDialog(R.id.labelExpense02);
        customDialog.setCellDialog(R.id.labelExpense03);
        customDialog.setCellDialog(R.id.labelExpense04);
        customDialog.setCellDialog(R.id.labelBalance01);
        customDialog.setCellDialog(R.id.labelBalance02);
        customDialog.setCellDialog(R.id.labelBalance03);
        customDialog.setCellDialog(R.id.labelBalance04);
        TextView textExpense01 = customDialog.setCellDialog(R.id.textExpense01);
        TextView textExpense02 = customDialog.setCellDialog(R.id.textExpense02);
        TextView textExpense03 = customDialog.setCellDialog(R.id.textExpense03);
        TextView textExpense04 = customDialog.setCellDialog(R.id.textExpense04);
        TextView textIncome01 = customDialog.setCellDialog(R.id.textIncome01);
        TextView textIncome02 = customDialog.setCellDialog(R.id.textIncome02);
        TextView textIncome03 = customDialog.setCellDialog(R.id.textIncome03);
        TextView textIncome04 = customDialog.setCellDialog(R.id.textIncome04);
        TextView textBalance01 = customDialog.setCellDialog(R.id.textBalance01);
        TextView textBalance02 = customDialog.setCellDialog(R.id.textBalance02);
        TextView textBalance03 = customDialog.setCellDialog(R.id.textBalance03);
        TextView textBalance04 = customDialog.setCellDialog(R.id.textBalance04);
        LinearLayout layout = dlg.findViewById(R.id.layoutAvailableBalance);
        double available = getAvailableBalance();
        customDialog.setCellDialog(R.id.labelAvailableBalance);
        TextView textAvailable = customDialog.setCellDialog(R.id.textAvailableBalance);
        textAvailable.setText(currency.format(available));
        // -1 comes only from an income account, which has no limit, so the available-balance line
        // is hidden.
        if (available == -1) layout.setVisibility(View.GONE);
        // Reads the balance stored in the row, which the last readDatabase wrote.
        double balancePrevious = database.getDouble(cursor, "balance");
        customDialog.setCellDialog(R.id.labelCurrentBalance);
        TextView textCurrentBalance = customDialog.setCellDialog(R.id.textCurrentBalance);
        textCurrentBalance.setText(currency.format(balancePrevious));
        // This local value is always today and hides the transfer-date field of the same name.
        String currentDate = functions.getDate();
        // Writes the shared accountName field, which showDialogEdit reloads before any rename
        // check.
        accountName = getString("account");
        TextView textTitle = dlg.findViewById(R.id.titleDialog);
        textTitle.setText(accountName);
        // getSum appends each filter after its account clause, so every filter starts with AND.
        // Week and month filters also pin the year, so the same week number in another year is not
        // counted.
        String filter = "AND date='" + currentDate + "'";
        double amountIncome = getSum(accountName, "+", filter);
        double amountExpense = getSum(accountName, "-", filter);
        textIncome01.setText(currency.format(amountIncome));
        textExpense01.setText(currency.format(amountExpense));
        textBalance01.setText(currency.format(amountIncome - amountExpense));
        filter = "AND week='" + functions.getWeekInteger(currentDate) + "'" +
                " AND year='" + functions.getYearInteger(currentDate) + "'";
        amountIncome = getSum(accountName, "+", filter);
        amountExpense = getSum(accountName, "-", filter);
        textIncome02.setText(currency.format(amountIncome));
        textExpense02.setText(currency.format(amountExpense));
        textBalance02.setText(currency.format(amountIncome - amountExpense));
        filter = "AND month='" + functions.getMonthInteger(currentDate) + "'" +
                " AND year='" + functions.getYearInteger(currentDate) + "'";
        amountIncome = getSum(accountName, "+", filter);
        amountExpense = getSum(accountName, "-", filter);
        textIncome03.setText(currency.format(amountIncome));
        textExpense03.setText(currency.format(amountExpense));
        textBalance03.setText(currency.format(amountIncome - amountExpense));
        filter = "AND year='" + functions.getYearInteger(currentDate) + "'";
        amountIncome = getSum(accountName, "+", filter);
        amountExpense = getSum(accountName, "-", filter);
        textIncome04.setText(currency.format(amountIncome));
        textExpense04.setText(currency.format(amountExpense));
        textBalance04.setText(currency.format(amountIncome - amountExpense));
        Button button = customDialog.setButtonDialog(R.id.buttonClose);
        button.setOnClickListener(v -> dlg.dismiss());
    }

    /**
     * Builds the account form. A new account starts from defaults, while an existing one is loaded
     * from the cursor row. Save then runs saveOnBackground on whatever the fields hold when it is
     * pressed.
     */
    private void showDialogEdit(boolean isNew) {
        dlgEdit = customDialog.buildDialog(R.layout.dialog_edit_account, true);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textType = customDialog.setTextDialog(R.id.textType);
        customDialog.setTextDialog(R.id.textCurrency);
        customDialog.setTextDialog(R.id.textInitialBalance);
        customDialog.setTextDialog(R.id.textLimitNegative);
        customDialog.setTextDialog(R.id.textLimitPositive);
        customDialog.setTextDialog(R.id.textTotal);
        customDialog.setTextDialog(R.id.textBalance);
        imageAccount = dlgEdit.findViewById(R.id.imageAccount);
        editAccountName = customDialog.setEditDialog(R.id.editAccountName);
        editDetail = customDialog.setEditDialog(R.id.editDescription);
        spinnerType = customDialog.setSpinnerDialog(R.id.spinnerType);
        spinnerCurrency = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        editInitialBalance = customDialog.setEditDialog(R.id.editInitialBalance);
        editLimitNegative = customDialog.setEditDialog(R.id.editLimitNegative);
        editLimitPositive = customDialog.setEditDialog(R.id.editLimitPositive);
        layoutNegative = dlgEdit.findViewById(R.id.layoutNegative);
        layoutPositive = dlgEdit.findViewById(R.id.layoutPositive);
        imageBalance = dlgEdit.findViewById(R.id.imageInitialBalance);
        imageTotal = dlgEdit.findViewById(R.id.imageIncludeTotal);
        buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        isNewAccount = isNew;
        // A new account starts as an income account in the app currency at rate 1.0, with limits
        // of 1000 and both switches on. Save stays disabled until a name is typed.
        if (isNewAccount) {
            title.setText(R.string.account_text_01);
            buttonSave.setEnabled(false);
            layoutNegative.setVisibility(View.GONE);
            pointer = 0;
            accountIcon = "cash";
            accountName = "";
            accountDescription = "";
            accountSign = "+";
            accountInitialBalance = 0;
            accountIsoCode = appIsoCode;
            accountRate = 1.0;
            accountPositiveMax = 1000;
            accountNegativeMax = 1000;
            accountIsBalancePositive = true;
            accountIsIncludeForTotal = true;
            accountIncome = 0;
            accountExpense = 0;
            accountBalance = 0;
            // New accounts are marked selected only when the preference says all accounts are
            // selected.
            final int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
            accountIsSelected = (selection == SELECTION_ALL_ACCOUNTS);
        } else {
            title.setText(R.string.account_text_02);
            // These reads use the shared cursor field, which showDialogMenu moved to the selected
            // account's row.
            accountIcon = getString("icon");
            accountName = getString("account");
            accountDescription = getString("detail");
            accountSign = getString("sign");
            accountIsoCode = getString("iso_code");
            accountRate = getDouble("rate");
            accountInitialBalance = getDouble("initial_balance");
            accountPositiveMax = getDouble("positive_max");
            accountNegativeMax = getDouble("negative_max");
            accountIsSelected = getBoolean("selected");
            accountIsBalancePositive = getBoolean("value_type");
            accountIsIncludeForTotal = getBoolean("include_total");
            accountIncome = getDouble("income");
            accountExpense = getDouble("expense");
            accountBalance = getDouble("balance");
        }
        // Fills the widgets from the fields just set, then updateAccount shows the limit row that
        // matches the sign.
        imageAccount.setImageResource(iconFactory.getAccountResource(accountIcon));
        editAccountName.setText(accountName);
        editAccountName.addTextChangedListener(functions.getWatcher(editAccountName, buttonSave));
        editDetail.setText(accountDescription);
        spinnerCurrency.setText(accountIsoCode);
        editInitialBalance.setText(functions.roundDouble(accountInitialBalance));
        editLimitPositive.setText(functions.roundDouble(accountPositiveMax));
        editLimitNegative.setText(functions.roundDouble(accountNegativeMax));
        // Each switch flips its field and redraws; the new value is stored only by
        // saveOnBackground.
        setSwitch(imageBalance, accountIsBalancePositive);
        setSwitch(imageTotal, accountIsIncludeForTotal);
        updateAccount();
        imageBalance.setOnClickListener(v -> {
            accountIsBalancePositive = !accountIsBalancePositive;
            setSwitch(imageBalance, accountIsBalancePositive);
        });
        imageTotal.setOnClickListener(v -> {
            accountIsIncludeForTotal = !accountIsIncludeForTotal;
            setSwitch(imageTotal, accountIsIncludeForTotal);
        });
        textType.setOnClickListener(v -> showToast());
        // In edit mode, the gallery changes only accountIcon and the image in this dialog; the row
        // is updated on save.
        imageAccount.setOnClickListener(v -> showGalleryIcons(true));
        spinnerType.setOnClickListener(v -> showDialogTypes());
        spinnerCurrency.setOnClickListener(v -> showDialogCurrencies());
        buttonSave.setOnClickListener(v -> saveOnBackground());
        buttonCancel.setOnClickListener(v -> dlgEdit.dismiss());
    }

    /**
     * id is the adapter's row id, which is the account's _id. The cursor is moved at click time
     * instead of when the menu opens, so the read happens on whatever cursor the adapter holds at
     * that moment.
     */
    private void showDialogMenu(View view, long id) {
        pointer = (int) id;
        Dialog dlgMenu = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> list = functions.getListActions(true);
        list.add(new ModelImageText(R.drawable.option_reset_account, R.string.account_reset));
        list.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterImageText(context, functions.isTablet(), list, true));
        listView.setOnItemClickListener((parent, v, position, idx) -> {
            // Every action below reads the selected account through the cursor field, so it must
            // point at pointer's row first.
            database.moveToId(cursor, pointer);
            switch (position) {
                case ACCOUNT_EDIT:
                    showDialogEdit(false);
                    break;
                case ACCOUNT_DELETE:
                    showDialogDelete(view);
                    break;
                case ACCOUNT_DETAILS:
                    showDialogDetails();
                    break;
                case ACCOUNT_RESET:
                    showDialogReset();
                    break;
                case ACCOUNT_CHANGE_ICON:
                    showGalleryIcons(false);
                    break;
            }
            dlgMenu.dismiss();
        });
    }

    /**
     * Asks before reset removes the account's movements; only Yes continues.
     */
    private void showDialogReset() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        imageView.setImageResource(R.drawable.icon_attention);
        textBody.setText(R.string.account_reset_confirmation);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonOk.setOnClickListener(v -> {
            reset(dialog);
        });
        buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Builds the transfer form with today's date and the current time. OK stays disabled until an
     * amount is typed, and it runs saveTransfer with this dialog so the dialog can be closed after
     * a save.
     */
    private void showDialogTransfer() {
        Dialog dlgTransfer = customDialog.buildDialog(R.layout.dialog_transfer, true);
        ImageView imageView = dlgTransfer.findViewById(R.id.imageCalculator);
        // These fields are shared with other dialogs: editDetail is also set by showDialogEdit, so
        // the one built most recently is the one that is read.
        editAmount = dlgTransfer.findViewById(R.id.editAmount);
        spinnerSource = customDialog.setSpinnerDialog(R.id.spinnerSource);
        spinnerTarget = customDialog.setSpinnerDialog(R.id.spinnerTarget);
        editDetail = dlgTransfer.findViewById(R.id.editDetail);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        spinnerDate = customDialog.setSpinnerDialog(R.id.spinnerDate);
        spinnerTime = customDialog.setSpinnerDialog(R.id.spinnerTime);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        currentDate = functions.getDate();
        spinnerDate.setText(functions.getDateToDisplay(currentDate));
        spinnerTime.setText(functions.getTimeToDisplay(functions.getTime()));
        editAmount.addTextChangedListener(functions.getWatcher(editAmount, buttonOk));
        buttonOk.setEnabled(false);
        imageView.setOnClickListener(v -> {
            showDialogCalculator();
        });
        spinnerSource.setOnClickListener(v -> {
            showDialogAccounts(spinnerSource);
        });
        spinnerTarget.setOnClickListener(v -> {
            showDialogAccounts(spinnerTarget);
        });
        spinnerDate.setOnClickListener(v -> {
            showDialogCalendar();
        });
        spinnerTime.setOnClickListener(v -> {
            customDialog.showDialogTime(spinnerTime);
        });
        buttonOk.setOnClickListener(v -> {
            saveTransfer(dlgTransfer);
        });
        buttonCancel.setOnClickListener(v -> {
            dlgTransfer.dismiss();
        });
    }

    /**
     * Offers income and expense, with the current sign's row flagged. Position 0 sets "+" and
     * position 1 sets "-", so the order of the two rows must stay as it is.
     */
    private void showDialogTypes() {
        List<ModelSimpleText> list = new ArrayList<>();
        if (accountSign.equals("+")) {
            list.add(new ModelSimpleText(context.getString(R.string.income), true));
            list.add(new ModelSimpleText(context.getString(R.string.expense), false));
        } else {
            list.add(new ModelSimpleText(context.getString(R.string.income), false));
            list.add(new ModelSimpleText(context.getString(R.string.expense), true));
        }
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterSimpleText(context, list));
        listView.setOnItemClickListener((parent, v, position, idx) -> {
            ModelSimpleText item = list.get(position);
            spinnerType.setText(item.getText());
            accountSign = (position == 0) ? "+" : "-";
            updateAccount();
            dialog.dismiss();
        });
    }

    /**
     * Online, one rate request is made per foreign currency, and each successful answer updates
     * the rate of every account using that currency. Each answer also calls dismiss on the
     * progress dialog. Offline, an attention dialog is shown instead.
     */
    private void showDialogUpdateRates() {
        if (isOnline()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_progress, false);
            customDialog.setTextDialog(R.id.textMessage).setText(R.string.message_progress_08);
            dialog.setCancelable(false);
            List<String> list = getListIsoCodes();
            if (!list.isEmpty()) {
                for (String from : list) {
                    new RequestExchangeRate(from, appIsoCode, (result, rate) -> {
                        if (result) {
                            Log.i(TAG, "Updating rate from: " + from + " = " + rate);
                            // Stores the rate by currency code, so all accounts sharing a code get
                            // the same rate.
                            database.update("table_accounts", "rate", rate, "iso_code='" + from + "'");
                            Toast.makeText(context, R.string.message_progress_08, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    });
                }
            } else {
                Toast.makeText(context, R.string.message_progress_08, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        } else {
            customDialog.showDialog(R.string.message_attention_40, "", R.layout.dialog_attention);
        }
    }

    /**
     * Shows the purchased icon packs, then the free pack, in a five-column grid. From the edit
     * form (edit true) the choice waits for save; from the menu it is written to pointer's row at
     * once and the list is refreshed.
     */
    private void showGalleryIcons(boolean edit) {
        Dialog dlgPacks = customDialog.buildDialog(R.layout.dialog_gallery, true);
        List<Section> list = iconFactory.getSectionsFromPurchasedPacks();
        list.add(new Section(context.getString(R.string.pack_free), iconFactory.getListAccountModel()));
        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        recyclerView.setHasFixedSize(true);
        final AdapterGallerySectioned adapter = new AdapterGallerySectioned(activity, list, recyclerView);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recycler, position, v) -> {
            ModelIcon model = adapter.getItem(position);
            accountIcon = model.getName();
            if (edit)
                imageAccount.setImageResource(model.getResource());
            else {
                database.update("table_accounts", "icon", accountIcon, "_id='" + pointer + "'");
                updateAdapter();
            }
            dlgPacks.dismiss();
        });
    }

    private void showToast() {
        if (accountSign.equals("+"))
            Toast.makeText(context, R.string.account_for_income, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context, R.string.account_for_expense, Toast.LENGTH_LONG).show();
    }

    /**
     * Income accounts show the positive-limit row and expense accounts the negative-limit row, so
     * only the limit that applies to the sign can be edited.
     */
    private void updateAccount() {
        if (accountSign.equals("+")) {
            spinnerType.setText(R.string.income);
            layoutPositive.setVisibility(View.VISIBLE);
            layoutNegative.setVisibility(View.GONE);
        } else {
            spinnerType.setText(R.string.expense);
            layoutNegative.setVisibility(View.VISIBLE);
            layoutPositive.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new cursor in list order and gives it to the adapter; it also becomes the field
     * that later row reads use.
     */
    private void updateAdapter() {
        cursor = getCursorAccount();
        adapter.changeCursor(cursor);
    }

    /**
     * Lays out up to four currency totals. The first line holds entries one and two, and the
     * second line holds three and four; entries after the fourth are not shown. For example, three
     * entries show the second line with the fourth slot hidden.
     */
    private void updateBalances(List<ModelAccounts> list) {
        int size = list.size();
        if (size == 0) {
            layoutLine1.setVisibility(View.INVISIBLE);
            layoutLine2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "No currencies...");
        } else if (size == 1) {
            textTotal1.setText(getTotalFrom(0, list));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "One currency...");
        } else if (size == 2) {
            textTotal1.setText(getTotalFrom(0, list));
            textTotal2.setText(getTotalFrom(1, list));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.VISIBLE);
            Log.i(TAG, "Two currencies...");
        } else if (size == 3) {
            textTotal1.setText(getTotalFrom(0, list));
            textTotal2.setText(getTotalFrom(1, list));
            textTotal3.setText(getTotalFrom(2, list));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.INVISIBLE);
            Log.i(TAG, "Three currencies...");
        } else {
            textTotal1.setText(getTotalFrom(0, list));
            textTotal2.setText(getTotalFrom(1, list));
            textTotal3.setText(getTotalFrom(2, list));
            textTotal4.setText(getTotalFrom(3, list));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.VISIBLE);
            Log.i(TAG, "Four currencies or more...");
        }
    }

    /**
     * Runs on the saving worker thread. The checks are: an empty name, a name containing a quote
     * (names are placed inside single-quoted SQL literals throughout this class), and a name
     * already in use. When editing, the account's own id is excluded from the duplicate check. The
     * first failure stores its message in messageError.
     */
    private boolean validations(String accountName) {
        if (accountName.isEmpty()) {
            messageError = R.string.message_attention_31;
            return false;
        }
        if (accountName.contains("'")) {
            messageError = R.string.message_attention_27;
            return false;
        }
        if (isNewAccount) {
            if (database.existAccount(accountName)) {
                messageError = R.string.message_exist_account;
                return false;
            }
        } else {
            if (database.existAccount(accountName, pointer)) {
                messageError = R.string.message_exist_account;
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the account row. Its categories, movements, records, automatic records and budgets
     * are deleted only when the delete-dialog checkbox is ticked, so checkDelete must already be set
     * by showDialogDelete. Afterwards the first remaining account is selected. Nothing happens if
     * the id is not found.
     */
    public void delete(int id) {
        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + id + "'", "account");
        if (cursor.moveToFirst()) {
            accountName = database.getString(cursor, "account");
            database.delete("table_accounts", "_id='" + id + "'");
            // Reads the checkbox set up by showDialogDelete; when it was hidden, its state is
            // whatever the layout gives it.
            if (checkDelete.isChecked()) {
                database.delete("table_categories", "account='" + accountName + "'");
                database.delete("table_movements", "account='" + accountName + "'");
                database.delete("table_records", "account='" + accountName + "'");
                database.delete("table_automatics", "account=?", accountName);
                database.delete("table_budgets", "account=?", accountName);
            }
            // If no account remains, the localized cash name is selected.
            database.selectAccount(getFirstAccount());
        }
        cursor.close();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is assumed to be an Activity; both references are kept for the dialogs and the
        // gallery grid.
        activity = (Activity) context;
        this.context = context;
    }

    /**
     * Creates the helpers, seeds the default accounts if the table is empty, attaches the adapter
     * to a sorted cursor, wires the buttons and starts the first reload.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        Theme theme = new Theme(context, view);
        preferences = functions.getSharedPreferences();
        appIsoCode = database.getISOCode();
        iconFactory = ActivityMain.iconFactory;
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        textTotal1 = theme.setTotalText(R.id.textTotal1);
        textTotal2 = theme.setTotalText(R.id.textTotal2);
        textTotal3 = theme.setTotalText(R.id.textTotal3);
        textTotal4 = theme.setTotalText(R.id.textTotal4);
        layoutLine1 = view.findViewById(R.id.layoutTotalLine1);
        layoutLine2 = view.findViewById(R.id.layoutTotalLine2);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        Button buttonAdd = theme.setButton(R.id.buttonNewAccount);
        Button buttonTransfer = theme.setButton(R.id.buttonTransfer);
        ImageButton buttonUpdate = view.findViewById(R.id.imageButtonUpdate);
        theme.changeDrawableColor(buttonUpdate, theme.getHeaderTextColor());
        buttonUpdate.setBackgroundResource(theme.getButtonBackground());
        // Seeding here means the first cursor and the first reload already see accounts.
        if (database.isTableEmpty("table_accounts"))
            database.createAccounts(false);
        cursor = getCursorAccount();
        adapter = new AdapterAccounts(context, cursor, database, currency, iconFactory);
        listAccounts = theme.setListView(R.id.listAccounts);
        listAccounts.setAdapter(adapter);
        // idx is the row id that showDialogMenu stores in pointer.
        listAccounts.setOnItemClickListener((parent, v, position, idx) -> showDialogMenu(v, idx));
        buttonAdd.setOnClickListener(v -> showDialogEdit(true));
        buttonTransfer.setOnClickListener(v -> showDialogTransfer());
        buttonUpdate.setOnClickListener(v -> showDialogUpdateRates());
        updateOnBackground();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest cursor is closed here; earlier ones were handed to the adapter through
        // changeCursor.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // save relies on this object, so a transfer can only be saved after onResume has run.
        analytics = new SetAnalytics(context);
    }

    /**
     * Form values are read on the main thread before the worker starts. The worker validates and
     * writes, and the result is handled back on the main thread. Save stays disabled while this
     * runs and is enabled again whatever the outcome.
     */
    public void saveOnBackground() {
        Log.i(TAG, "saveOnBackground()");
        ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_05));
        dialog.setCancelable(false);
        dialog.show();
        buttonSave.setEnabled(false);
        messageError = NOT_ERROR;
        String account = editAccountName.getText().toString().trim();
        accountDescription = editDetail.getText().toString();
        accountInitialBalance = functions.strToDouble(editInitialBalance.getText().toString());
        accountNegativeMax = functions.strToDouble(editLimitNegative.getText().toString());
        accountPositiveMax = functions.strToDouble(editLimitPositive.getText().toString());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            if (validations(account)) {
                // pointer is 0 for a new account, as showDialogEdit sets it, and otherwise the id
                // being edited.
                database.writeAccount(pointer, account, accountDescription, accountInitialBalance,
                        accountSign, accountIsoCode, accountRate, accountIcon, accountIncome,
                        accountExpense, accountBalance, accountNegativeMax, accountPositiveMax,
                        accountIsBalancePositive, accountIsIncludeForTotal, accountIsSelected);
                // A rename is detected against the name loaded into the form. For example,
                // renaming "Bank" to "Savings" moves every row stored under "Bank" in the five
                // related tables to "Savings".
                if (!isNewAccount) {
                    if (!accountName.equals(account)) {
                        String accountForRemove = accountName;
                        try {
                            database.update("table_categories", "account", account, "account='" + accountForRemove + "'");
                            database.update("table_movements", "account", account, "account='" + accountForRemove + "'");
                            database.update("table_automatics", "account", account, "account='" + accountForRemove + "'");
                            database.update("table_records", "account", account, "account='" + accountForRemove + "'");
                            database.update("table_budgets", "account", account, "account='" + accountForRemove + "'");
                        } catch (Exception e) {
                            Log.i(TAG, "error: " + e.getMessage());
                        }
                    }
                }
                // Movements keep their own currency code, so it is rewritten to match the account.
                // This matches on the new name, after the rename above.
                database.update("table_movements", "iso_code", accountIsoCode, "account='" + account + "'");
            }
            // Views and dialogs may only be touched on the main thread, so the outcome is posted
            // there.
            new Handler(Looper.getMainLooper()).post(() -> {
                dialog.dismiss();
                buttonSave.setEnabled(true);
                if (messageError == NOT_ERROR) {
                    dlgEdit.dismiss();
                    // If the account's currency differs from the app currency, a rate is requested
                    // and stored by account name (a failed request keeps the rate). The success
                    // toast and the refresh come when that request answers; the same-currency
                    // branch shows it and refreshes at once.
                    if (!appIsoCode.equals(accountIsoCode)) {
                        new RequestExchangeRate(accountIsoCode, appIsoCode, (result, rate) -> {
                            Log.i(TAG, "Updating rate from: " + account + " = " + rate);
                            if (result)
                                database.update("table_accounts", "rate", rate, "account='" + account + "'");
                            functions.toast(R.string.message_toast_01);
                            updateOnBackground();
                        });
                    } else {
                        functions.toast(R.string.message_toast_01);
                        updateOnBackground();
                    }
                } else {
                    customDialog.showDialog(messageError, "", R.layout.dialog_attention);
                }
            });
        });
        // The worker ends once its task is done.
        executor.shutdown();
    }

    /**
     * The list is hidden and the progress view shown on every call. When a reload is already
     * running, no second one starts, and the running reload's final step restores the views.
     */
    public void updateOnBackground() {
        Log.i(TAG, "updateOnBackground()");
        layoutProgress.setVisibility(View.VISIBLE);
        listAccounts.setVisibility(View.GONE);
        if (!isUpdating) {
            isUpdating = true;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // readDatabase runs off the main thread because it sums movements and writes every
            // account.
            executor.execute(() -> {
                readDatabase();
                new Handler(Looper.getMainLooper()).post(() -> {
                    // By the time the post runs, the fragment may have left the screen, so views
                    // are only touched while it is still attached with a view. isUpdating is
                    // cleared either way.
                    if (isFragmentSafe()) {
                        layoutProgress.setVisibility(View.GONE);
                        listAccounts.setVisibility(View.VISIBLE);
                        updateBalances(accountTotals);
                        updateAdapter();
                    }
                    isUpdating = false;
                });
            });
            executor.shutdown();
        }
    }

    /**
     * These three read the column from the cursor field's current row, so the caller must have
     * positioned it with moveToId.
     */
    private boolean getBoolean(String column) {
        return database.getBoolean(cursor, column);
    }

    private Cursor getCursorAccount() {
        // Accounts counted in the totals come first, then all are sorted by name.
        final String sortOrder = "include_total DESC, account";
        return database.getCursorOrder("table_accounts", "*", sortOrder);
    }

    private double getDouble(String column) {
        return database.getDouble(cursor, column);
    }

    private String getString(String column) {
        return database.getString(cursor, column);
    }

    /**
     * The filter is appended after the account clause, so it must be empty or start with AND.
     */
    private double getSum(String account, String sign, String filter) {
        return database.getSum(sign, "account='" + account + "' " +
                filter, getClass().getSimpleName() + " (926)");
    }

    private boolean isFragmentSafe() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    private boolean isOnline() {
        return new NetworkState(context).isOnline();
    }

    /**
     * For each account, this sums all income and expense movements and computes the balance as the
     * signed initial balance plus income minus expense. For example, an expense account with an
     * initial balance of 500, income of 100 and expense of 300 gives -500 + 100 - 300 = -700. The
     * same figures on an income account give 300.
     */
    private void readDatabase() {
        accountTotals.clear();
        String symbol = database.getSymbolFromIsoCode(appIsoCode);
        // The app currency is added first with a total of 0, so index 0 always holds it even when
        // no included account uses it.
        accountTotals.add(new ModelAccounts(0, appIsoCode, symbol));
        Cursor cursor = getCursorAccount();
        if (cursor.moveToFirst()) {
            do {
                String account = database.getString(cursor, "account");
                String sign = database.getString(cursor, "sign");
                String iso_code = database.getString(cursor, "iso_code");
                double initialBalance = database.getDouble(cursor, "initial_balance");
                // Locals, so the values of the account being edited stay as they are.
                double accountIncome = getSum(account, "+", "");
                double accountExpense = getSum(account, "-", "");
                double accountBalance = accountIncome - accountExpense;
                // Expense accounts count their initial balance as owed, so the sign is flipped
                // before adding.
                if (sign.equals("-"))
                    initialBalance *= -1;
                accountBalance = initialBalance + accountIncome - accountExpense;
                if (iso_code != null) {
                    // An empty code is replaced with the app's code both in the row and for this
                    // pass, so the account joins the app-currency total.
                    if (iso_code.isEmpty()) {
                        database.update("table_accounts", "iso_code", appIsoCode, "account='" + account + "'");
                        Log.i(TAG, "Updating account with empty iso code: " + account);
                        iso_code = appIsoCode;
                    }
                }
                // Only accounts that have include_total set add to a currency total. The first
                // account in a new currency adds an entry with its own symbol, and later accounts
                // in that currency add to it.
                if (database.getBoolean(cursor, "include_total")) {
                    int position = search(iso_code, accountTotals);
                    if (position == -1) {
                        symbol = database.getSymbolFromAccount(account);
                        accountTotals.add(new ModelAccounts(accountBalance, iso_code, symbol));
                    } else {
                        ModelAccounts item = accountTotals.get(position);
                        double subtotal = item.getTotal() + accountBalance;
                        item.setTotal(subtotal);
                        accountTotals.set(position, item);
                    }
                }
                // Stores the fresh sums in the row; getAvailableBalance and showDialogDetails read
                // the balance column from there.
                database.writeAccount(account, accountIncome, accountExpense, accountBalance);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Deletes every movement of the account at pointer, keeping the account itself, then refreshes
     * the list.
     */
    private void reset(Dialog dialog) {
        // The cursor field may have been replaced while the confirmation was open, so it is moved
        // to pointer again before the name is read.
        database.moveToId(cursor, pointer);
        String account = getString("account");
        database.delete("table_movements", "account='" + account + "'");
        functions.toast(R.string.message_toast_02);
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * The converter's click, made through AccountsClickListener.
     */
    static void onConverterClick(FragmentAccounts fragment, ImageView image, String sourceIsoCode, String targetIsoCode,
                                 String value, EditText targetAmount, View v) {
        fragment.requestConverterRate(image, sourceIsoCode, targetIsoCode, value, targetAmount, v);
    }

    /**
     * The target amount is the source amount times the returned rate, rounded. For example, 100 at
     * a rate of 0.92 gives 92. The spin animation runs until the reply arrives. A failed request
     * leaves the target as it was, for the user to type.
     */
    private void requestConverterRate(ImageView image, String sourceIsoCode, String targetIsoCode,
                                      String value, EditText targetAmount, View v) {
        // The spin shows while the request is pending, and the callback clears it whether or not
        // the request succeeded.
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
        new RequestExchangeRate(sourceIsoCode, targetIsoCode, (result, rate) -> {
            image.clearAnimation();
            double sourceRate = functions.strToDouble(rate);
            double sourceAmount = functions.strToDouble(value);
            double targetValue = sourceAmount * sourceRate;
            if (result) targetAmount.setText(functions.roundDouble(targetValue));
        });
    }

    /**
     * Both dialogs are closed here, so save receives null and does not dismiss anything.
     */
    private void saveConverted(Dialog dialog, Dialog dialogTransfer, EditText targetAmount,
                               String source, String target, String sourceAmount, String detail, View v) {
        dialog.dismiss();
        dialogTransfer.dismiss();
        String targetValue = targetAmount.getText().toString();
        save(source, target, sourceAmount, targetValue, detail, null);
    }

    /**
     * Writes the transfer as two movements with the transfer category: the source gets "-" with
     * amountSource and the target gets "+" with amountTarget. Both share the date, the time and
     * the unique date index from getUniqueDateIdx. The list is then reloaded.
     */
    private void save(String source, String target, String amountSource, String amountTarget,
                      String detail, Dialog dialog) {
        analytics.setTracker("new_record", "transfer");
        // Converts the shown time back to the app's stored form before it is saved.
        String time = functions.getTimeApp(spinnerTime.getText().toString());
        String uniqueDate = database.getUniqueDateIdx(currentDate, time);
        database.writeMovement(0, source, context.getString(R.string.transfer),
                amountSource, "-", detail, currentDate, time, uniqueDate,
                "", "", true, true);
        database.writeMovement(0, target, context.getString(R.string.transfer),
                amountTarget, "+", detail, currentDate, time, uniqueDate,
                "", "", true, true);
        functions.toast(R.string.message_toast_01);
        if (dialog != null) dialog.dismiss();
        updateOnBackground();
        updateAdapter();
    }

    /**
     * The checks run in this order: no source picked, no target picked, the same account on both
     * sides, then an invalid amount. Only the first failure is shown. The spinners still hold the
     * placeholder text from spinner_text until an account is chosen.
     */
    private void saveTransfer(Dialog dialog) {
        boolean saveIt = false;
        String select = context.getString(R.string.spinner_text);
        String source = spinnerSource.getText().toString();
        String target = spinnerTarget.getText().toString();
        String sourceIsoCode = database.getISOCodeFromAccount(source);
        String targetIsoCode = database.getISOCodeFromAccount(target);
        String value = editAmount.getText().toString();
        String detail = editDetail.getText().toString();
        // The detail is the user's text, a space if that text is not empty, then a bracketed note
        // naming the source and the target.
        detail += (detail.isEmpty() ? "" : " ");
        detail += "(" + context.getString(R.string.transfer) + " " +
                context.getString(R.string.account_text_05) + " " + source +
                " -> " + context.getString(R.string.account_text_06) +
                " " + target + ")";
        if (source.equals(select)) {
            customDialog.showDialog(R.string.message_attention_16, "", R.layout.dialog_attention);
        } else if (target.equals(select)) {
            customDialog.showDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
        } else if (source.equals(target)) {
            customDialog.showDialog(R.string.message_attention_18, "", R.layout.dialog_attention);
        } else if (functions.isNotValidDouble(value)) {
            String message = context.getString(R.string.message_attention_46);
            customDialog.showDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
        } else {
            saveIt = true;
        }
        // Once the checks pass the amount is formatted. When the currencies differ, saving is
        // handed to the converter dialog, which supplies a separate target amount. In the
        // same-currency case, source and target get the same formatted amount.
        if (saveIt) {
            // Once the checks pass the amount is formatted, and the converter then receives the
            // formatted value.
            value = functions.getFormattedValue(value);
            if (!sourceIsoCode.equals(targetIsoCode)) {
                showDialogCurrencyConverter(source, target, value, detail, dialog);
            } else {
                save(source, target, value, value, detail, dialog);
            }
        }
    }

    /**
     * Linear scan that returns the first index whose code equals isoCode, or -1 when none does;
     * readDatabase then adds a new currency entry.
     */
    private int search(String isoCode, List<ModelAccounts> list) {
        for (int i = 0; i < list.size(); i++) {
            ModelAccounts item = list.get(i);
            if (item.getIsoCode().equals(isoCode))
                return i;
        }
        return -1;
    }

    /**
     * Waits 200 ms so the list has been laid out, then scrolls to each selected row in turn.
     */
    private void scrollListCurrencies(ListView listView, List<ModelCurrency> rows) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (int position = 0; position < rows.size(); position++) {
                boolean isSelected = rows.get(position).isSelected();
                if (isSelected) {
                    listView.smoothScrollToPosition(position);
                }
            }
        }, 200);
    }

    /**
     * Draws the on or off switch image for value; the field it mirrors is kept by the caller.
     */
    private void setSwitch(ImageView imageView, boolean value) {
        int resource = value ? R.drawable.switch_on_small : R.drawable.switch_off_small;
        imageView.setImageResource(resource);
    }

}
