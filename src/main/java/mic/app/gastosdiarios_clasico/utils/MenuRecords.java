/*
 * Shows a three-button menu for one movement row and carries out the choice. Edit and copy open
 * ActivityEditRecords on that row; delete asks for confirmation, removes the row and re-queries
 * the adapter. setValues must be called before showDialog. Either setTotal or setOnDelete must
 * also be called before a delete can finish, because delete writes the total into textTotal unless
 * onDelete is set. The where and order texts come from shared preferences, so the caller stores
 * them before the menu is used.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Edit, copy or delete menu of one movement row. After a delete the list shows the query the
 * caller stored in cursor_where / cursor_order again, and the total is summed from sum_where, or
 * recomputed by the caller's onDelete when it has one (the agenda's day balance).
 */
public class MenuRecords {

    private static final String TAG = "MENU_RECORDS";
    private final Context context;
    private final AdapterList adapter;
    private final Database database;
    private final CustomDialog customDialog;
    private final SharedPreferences preferences;
    /**
     * Row chosen by setValues; stays 0 until setValues is called.
     */
    private long rowId;
    private String signFilter;
    private TextView textTotal;
    private Runnable onDelete;

    public MenuRecords(Context context, AdapterList adapter) {
        this.context = context;
        this.adapter = adapter;
        database = new Database(context);
        customDialog = new CustomDialog(context);
        preferences = new Functions(context).getSharedPreferences();
    }

    public void setValues(long rowId, String signFilter) {
        this.rowId = rowId;
        this.signFilter = signFilter;
    }

    public void setTotal(TextView textTotal) {
        this.textTotal = textTotal;
    }

    public void setOnDelete(Runnable onDelete) {
        this.onDelete = onDelete;
    }

    public void showDialog(View anchor) {
        Log.i(TAG, "showDialog(): " + rowId);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_menu_records, false);
        // Each button dismisses the menu before acting, so the edit screen or the confirm dialog
        // is not stacked over it.
        customDialog.setButtonDialog(R.id.buttonEdit).setOnClickListener(v -> {
            dialog.dismiss();
            startEdit(false);
        });
        customDialog.setButtonDialog(R.id.buttonCopy).setOnClickListener(v -> {
            dialog.dismiss();
            startEdit(true);
        });
        customDialog.setButtonDialog(R.id.buttonDelete).setOnClickListener(v -> {
            dialog.dismiss();
            showDialogDelete();
        });
    }

    private void startEdit(boolean copy) {
        Intent intent = new Intent(context, ActivityEditRecords.class);
        // Edit and copy send the same id; only copy_record tells the editor which of the two to
        // do.
        intent.putExtra("id", rowId);
        intent.putExtra("copy_record", copy);
        context.startActivity(intent);
        // overridePendingTransition belongs to Activity, so the dialog's activity is used. It only
        // affects the transition when it is called right after startActivity.
        customDialog.getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void showDialogDelete() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.files_delete_question);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            delete();
            dialog.dismiss();
        });
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * A transfer's two rows share date_idx and go together. The old cursor stays open for the
     * caller, which may still hold it. The filter "*", being neither "+" nor "-", sums incomes
     * minus expenses.
     */
    private void delete() {
        String id = String.valueOf(rowId);
        // For a plain row the subquery finds no transfer and yields NULL, so "date_idx = NULL"
        // matches nothing and only the row itself is deleted. For a transfer row the subquery
        // yields that row's date_idx, so both legs are deleted. The id is bound twice, once for
        // each "?".
        database.delete("table_movements", "_id=? OR (transfer=1 AND date_idx="
                + "(SELECT date_idx FROM table_movements WHERE _id=? AND transfer=1))", id, id);
        // The list is re-queried with the caller's stored where and order texts; each defaults to
        // "" when it was never stored.
        adapter.swapCursor(database.getCursorWhere("table_movements", "*",
                preferences.getString("cursor_where", ""), preferences.getString("cursor_order", "")));
        // A caller that recomputes its own total takes over here, and the sum built from sum_where
        // is skipped.
        if (onDelete != null) {
            onDelete.run();
            return;
        }
        double total = database.getSumMultiCurrency(signFilter, preferences.getString("sum_where", ""), TAG);
        // textTotal is used without a null check, so setTotal is required whenever onDelete is not
        // set.
        textTotal.setText(new Currency(context).format(total));
    }
}
