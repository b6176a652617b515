/*
 * updateRecords lists table_records for the selected accounts, sorted by category, and binds a tap
 * and a long press to each row. The add dialog checks the sign, category and amount. It then
 * stores a record through writeRecord and calls updateRecords again, as does the delete
 * confirmation. The category picker writes its choice into the spinner button's text, and that
 * text is what the save button reads later.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Frequent records of the selected accounts (table_records). A tap saves the record as a movement
 * of today and now, a long press deletes it after a confirmation, and the add button stores a new
 * one for the selected account.
 */
public class FragmentFrequentRecords extends Fragment {

    private static final String TAG = "FREQUENT_RECORDS";
    private Context context;
    private Database database;
    private Functions functions;
    private Currency currency;
    private CustomDialog customDialog;
    private LinearLayout layoutRows;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The Context is kept here because every helper is built from it in onCreateView.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequent_records, container, false);
        functions = new Functions(context);
        database = new Database(context);
        currency = new Currency(context);
        customDialog = new CustomDialog(context);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textAccountName).setText(functions.getSelectedAccounts(database));
        // textInfo is only styled; its text comes from the layout.
        theme.setTextView(R.id.textInfo);
        theme.setButton(R.id.buttonAdd).setOnClickListener(v -> showDialogAdd());
        layoutRows = view.findViewById(R.id.layoutRows);
        updateRecords();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }

    private void updateRecords() {
        Log.i(TAG, "updateRecords()");
        // getSqlAccounts limits the rows to the selected accounts; ordering by category groups the
        // records.
        Cursor cursor = database.getCursorWhere("table_records", "*", database.getSqlAccounts(), "category");
        layoutRows.removeAllViews();
        while (cursor.moveToNext()) {
            int id = database.getInteger(cursor, "_id");
            String account = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            String sign = database.getString(cursor, "sign");
            // The amount is kept as the stored text for writeMovement, while the row shows it read
            // as a double and formatted.
            String amount = database.getString(cursor, "amount");
            String detail = database.getString(cursor, "detail");

            View row = getLayoutInflater().inflate(R.layout.fragment_frequent_records_row, layoutRows, false);
            Theme theme = new Theme(context, row);
            theme.setTextView(R.id.textCategory).setText(category);
            theme.setTextView(R.id.textDetail).setText(account + "  " + detail);
            theme.setTextView(R.id.textAmount).setText(sign + " " + currency.format(database.getDouble(cursor, "amount")));
            // A tap saves at once with no confirmation, so every tap adds another movement.
            row.setOnClickListener(v -> saveMovement(account, category, amount, sign, detail));
            row.setOnLongClickListener(v -> {
                showDialogDelete(id);
                return true;
            });
            layoutRows.addView(row);
        }
        cursor.close();
    }

    private void saveMovement(String account, String category, String amount, String sign, String detail) {
        String date = functions.getDate();
        String time = functions.getTime();
        // The movement gets the current date and time. getUniqueDateIdx is given that same date
        // and time.
        database.writeMovement(0, account, category, amount, sign, detail, date, time,
                database.getUniqueDateIdx(date, time), "", "", true, false);
        // The toast is shown right after writeMovement, so it is the only sign that the tap saved
        // something.
        functions.toast(R.string.message_toast_01);
    }

    private void showDialogDelete(int id) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, false);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.screens_delete_record);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setOnClickListener(v -> {
            // The record is deleted by its _id, the list is rebuilt, and only then does the dialog
            // close.
            database.delete("table_records", "_id=?", String.valueOf(id));
            updateRecords();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Same messages as FragmentAddRecord: a category must be chosen and the amount must be a number
     * without a minus sign.
     */
    private void showDialogAdd() {
        Dialog dialog = customDialog.buildDialog(R.layout.fragment_frequent_records_dialog, true);
        customDialog.setRadioButtonDialog(R.id.radioIncome);
        customDialog.setRadioButtonDialog(R.id.radioExpense);
        // The radio button is read straight from the dialog because its checked state decides the
        // sign when picking and saving.
        RadioButton radioIncome = dialog.findViewById(R.id.radioIncome);
        Button spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        EditText editAmount = customDialog.setEditDialog(R.id.editAmount);
        EditText editDetail = customDialog.setEditDialog(R.id.editDetail);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // The account is fixed when the dialog opens, and the picker and the save both use it.
        String account = getSelectedAccount();
        String noCategory = context.getString(R.string.spinner_category);

        // Categories belong to one sign, so any change of the income button clears the chosen
        // category back to the placeholder text.
        radioIncome.setOnCheckedChangeListener((button, checked) -> spinnerCategory.setText(noCategory));
        // The sign is read at click time, so the picker lists categories for the sign currently
        // chosen.
        spinnerCategory.setOnClickListener(v -> showDialogCategories(spinnerCategory, radioIncome.isChecked() ? "+" : "-", account));
        buttonSave.setOnClickListener(v -> {
            String sign = radioIncome.isChecked() ? "+" : "-";
            String category = spinnerCategory.getText().toString();
            String amount = editAmount.getText().toString();
            // The category is checked before the amount, with its own message for income and for
            // expense. For an amount, "-5" is refused for its minus sign, and text that
            // isNotValidDouble rejects is refused too.
            if (category.equals(noCategory)) {
                int message = sign.equals("+") ? R.string.message_attention_11 : R.string.message_attention_02;
                customDialog.showDialog(message, "", R.layout.dialog_attention);
            } else if (amount.contains("-") || functions.isNotValidDouble(amount)) {
                customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            } else {
                // The sign is stored apart from the amount, and the amount is stored in the form
                // getFormattedValue gives.
                database.writeRecord(0, account, category, sign, functions.getFormattedValue(amount),
                        editDetail.getText().toString());
                updateRecords();
                // The dialog only closes after a valid save; after a refused one it stays open
                // with what was typed.
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogCategories(Button spinnerCategory, String sign, String account) {
        // The list depends on the sign and the account. When it is empty, the user is offered to
        // create categories instead of an empty picker.
        List<ModelCategories> list = database.getListRowCategories(spinnerCategory.getText().toString(), sign, account, false);
        if (!list.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListCategories(context, functions.isTablet(), list));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The chosen name goes into the button text, which the save button reads back as
                // the category.
                spinnerCategory.setText(list.get(position).getCategory());
                dialog.dismiss();
            });
        } else customDialog.showDialogCreateCategories(account);
    }

    /**
     * The "all" label is not a real account: the first stored account stands in, or the cash label
     * when there are none (as in FragmentAddRecord).
     */
    private String getSelectedAccount() {
        // When the first selected account is the "all" label, a real account takes its place,
        // because a stored record needs one.
        String account = database.getFirstSelectedAccount();
        if (account.equals(context.getString(R.string.all))) {
            List<String> list = database.getListAccounts();
            account = list.isEmpty() ? context.getString(R.string.cash) : list.get(0);
        }
        return account;
    }
}
