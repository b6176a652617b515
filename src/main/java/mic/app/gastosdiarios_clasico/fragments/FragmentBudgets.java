/*
 * Loads each budget row of the selected accounts and asks Database, through getSum, for that
 * category's expenses in the current year and month. It builds one themed row view per budget.
 * Tapping a row opens DialogCalculator. A non-empty result is written back to table_budgets by
 * _id, and updateBudgets then rebuilds the whole list. onAttach must run first, as every helper is
 * built from the saved Context in onCreateView.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Budgets of the selected accounts: one row per expense category of table_budgets with its monthly
 * budget, what was spent on it this month and what remains. A tap sets the budget through the
 * calculator. Transfers are left out when the transfers_budgets preference says so.
 */
public class FragmentBudgets extends Fragment {

    private static final String TAG = "BUDGETS";
    private Context context;
    private Database database;
    private Functions functions;
    private Currency currency;
    private LinearLayout layoutRows;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the helpers created in onCreateView and for the row views built later.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);
        functions = new Functions(context);
        database = new Database(context);
        currency = new Currency(context);
        // Today's date decides the month shown in the title; updateBudgets reads it again for the
        // sums.
        String date = functions.getDate();

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textAccountName).setText(functions.getSelectedAccounts(database));
        theme.setTextView(R.id.textMonth).setText(functions.getMonthName(date) + " " + functions.getYearInteger(date));
        theme.setHeaderText(R.id.headCategory);
        theme.setHeaderText(R.id.headBudget);
        theme.setHeaderText(R.id.headSpent);
        theme.setHeaderText(R.id.headRemaining);
        layoutRows = view.findViewById(R.id.layoutRows);
        updateBudgets();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }

    /**
     * Names, year and month are passed as parameters, so a category such as "Kid's" still matches.
     */
    private void updateBudgets() {
        Log.i(TAG, "updateBudgets()");
        String date = functions.getDate();
        String year = String.valueOf(functions.getYearInteger(date));
        String month = String.valueOf(functions.getMonthInteger(date));
        // The four placeholders are filled, in order, by the account, category, year and month
        // passed to getSum.
        String where = "account=? AND category=? AND year=? AND month=? " + functions.getSqlTransfer("transfers_budgets");
        // One budget per category and account of the selected accounts, sorted by category, then
        // account.
        Cursor cursor = database.getCursorWhere("table_budgets", "*", database.getSqlAccounts(), "category, account");
        // Clearing first keeps a refresh after an edit from adding the rows a second time.
        layoutRows.removeAllViews();
        while (cursor.moveToNext()) {
            int id = database.getInteger(cursor, "_id");
            String account = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            double budget = database.getDouble(cursor, "budget");
            // Only "-" movements count as spent, and only those of this budget's own account and
            // category in the current month.
            double spent = database.getSum("-", where, TAG, account, category, year, month);

            View row = getLayoutInflater().inflate(R.layout.fragment_budgets_row, layoutRows, false);
            Theme theme = new Theme(context, row);
            theme.setTextView(R.id.textCategory).setText(category);
            theme.setTextView(R.id.textAccount).setText(account);
            theme.setTextView(R.id.textBudget).setText(currency.format(budget));
            theme.setTextView(R.id.textSpent).setText(currency.format(spent));
            TextView textRemaining = theme.setTextView(R.id.textRemaining);
            textRemaining.setText(currency.format(budget - spent));
            // A budget of 100 with 120 spent shows -20 in red; zero or more is shown in green.
            textRemaining.setTextColor(context.getResources().getColor(budget - spent < 0 ? R.color.red : R.color.green_500));
            // id and budget are copied per row, so each tap edits its own budget.
            row.setOnClickListener(v -> showDialogCalculator(id, budget));
            layoutRows.addView(row);
        }
        cursor.close();
    }

    private void showDialogCalculator(int id, double budget) {
        // The calculator opens with the rounded current budget.
        DialogCalculator.newInstance(context, functions.roundDouble(budget), result -> {
            // An empty result means nothing was chosen, so the budget stays.
            if (!result.isEmpty()) {
                // The result is parsed with strToDouble and stored as its String.valueOf text.
                // updateBudgets then redraws every row with the new remaining amount.
                database.update("table_budgets", "budget", String.valueOf(functions.strToDouble(result)), "_id=?",
                        String.valueOf(id));
                updateBudgets();
            }
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }
}
