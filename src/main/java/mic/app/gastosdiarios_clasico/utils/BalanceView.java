/*
 * Builds and refreshes a balance summary panel, inflating it into one of two host containers and
 * filling it with income and expense sums from Database queries. The constructor reads the saved
 * mode and position from preferences and calls update. update inflates the panel into the chosen
 * container, applies the mode's title and remaining-row visibility, then writes the figures.
 * Tapping the title opens a dialog whose radio groups save new choices and redraw the panel. Only
 * inflate assigns the view fields, so setBalanceMode and updateBalance need an earlier
 * setBalancePosition call.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

public class BalanceView {
    /**
     * Balance mode values stored under "balance_mode". SIMPLE and REMAININGS limit totals to the
     * current month, ALL_MONTHS sums with no date filter, and only REMAININGS adds the
     * carried-over remaining.
     */
    private static final int BALANCE_SIMPLE=0;
    private static final int BALANCE_REMAININGS=1;
    private static final int BALANCE_ALL_MONTHS=2;
    /**
     * Selects which host container shows the panel; the value is stored under "balance_position".
     */
    private static final int POSITION_TOP=0;
    private static final int POSITION_BOTTOM=1;
    /**
     * Values of the "account_selection" preference; only SELECTION_ALL_ACCOUNTS changes how getSum
     * builds its filter.
     */
    private static final int SELECTION_ONE_ACCOUNT=1;
    private static final int SELECTION_ALL_ACCOUNTS=3;
    /**
     * These view references are replaced on each inflate, so they point into the panel most
     * recently added.
     */
    private LinearLayout layoutRemaining;
    private TextView textTitle;
    private TextView textRemaining;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private TextView textCurrencyUsed;
    /**
     * Title chosen by setBalanceMode; it is written to textTitle only in updateBalance.
     */
    private String titleBalance;
    private final Activity activity;
    private final Context context;
    private final Database database;
    private final Functions functions;
    private final CustomDialog customDialog;
    private final SharedPreferences preferences;
    private final ViewGroup groupTop, groupBottom;
    private final Currency currency;
    private int balanceMode;
    private int balancePosition;

    public BalanceView(Activity activity, Context context, ViewGroup groupTop, ViewGroup groupBottom) {
        this.activity = activity;
        this.context = context;
        this.groupTop = groupTop;
        this.groupBottom = groupBottom;
        database = new Database(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        currency = new Currency(context);
        // When nothing is saved, the defaults give a bottom panel that adds past remainings.
        balanceMode = preferences.getInt("balance_mode", BALANCE_REMAININGS);
        balancePosition = preferences.getInt("balance_position", POSITION_BOTTOM);
        // Runs the full inflate, mode and figures pass, so the panel is filled as soon as the
        // object exists.
        update();
    }

    /**
     * Returns everything before the current month: incomes minus expenses over all earlier years
     * and the earlier months of this year, plus the database's initial balance.
     */
    private double getRemaining() {
        StringBuilder months = new StringBuilder();
        String date = functions.getDate();
        int month = functions.getMonthInteger(date);
        int year = functions.getYearInteger(date);
        double sumIncomes, sumExpenses;
        sumIncomes = getSum("+", "year<'" + year + "'");
        sumExpenses = getSum("-", "year<'" + year + "'");
        Log.i("DATABASE_SUM", "total of last years: " + currency.format(sumIncomes)
                + " - " + currency.format(sumExpenses) + " = " + currency.format(sumIncomes - sumExpenses));
        // Builds an OR list of the earlier months. For April (month 4) it holds month='1' OR
        // month='2' OR month='3' followed by a trailing " OR ".
        for (int i = 1; i <= 12; i++) if (i < month) {
            months.append("month=").append("'").append(i).append("'").append(" OR ");
        }
        // In January no month is earlier, the builder stays empty and only past years count.
        // Otherwise the trailing four-character " OR " is cut and the list is wrapped in
        // parentheses so it binds inside the AND.
        if (months.length() > 4) {
            months = new StringBuilder("(" + months.substring(0, months.length() - 4) + ")");
            sumIncomes += getSum("+", "year=" + "'" + year + "' AND " + months);
            sumExpenses += getSum("-", "year=" + "'" + year + "' AND " + months);
        }
        // Example: past-year incomes 1000 and expenses 700, earlier-month incomes 300 and expenses
        // 200, and initial balance 50 give 1300 - 900 + 50 = 450.
        return sumIncomes - sumExpenses + database.getInitialBalance();
    }

    /**
     * Sums the rows of the given sign that match sqlInit. When all accounts are selected, the
     * transfer filter from getSqlTransfer is not added; otherwise it is appended after a space.
     */
    private double getSum(String sign, String sqlInit) {
        int accountsSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String filterTransfers = functions.getSqlTransfer("transfers_summaries");
        if (accountsSelection == SELECTION_ALL_ACCOUNTS)
            return database.getSumMultiCurrency(sign, sqlInit, getClass().getSimpleName() + " (632)");
        sqlInit += " " + filterTransfers;
        return database.getSumMultiCurrency(sign, sqlInit, getClass().getSimpleName() + " (634)");
    }

    /**
     * Returns one sign's total for the figures row. In SIMPLE and REMAININGS modes it counts only
     * the current month and year; in ALL_MONTHS mode it counts every row. The transfer filter is
     * always appended.
     */
    private double getTotal(String sign) {
        String where = "sign='" + sign + "' ";
        int month = functions.getMonthInteger(functions.getDate());
        int year = functions.getYearInteger(functions.getDate());
        if (balanceMode == BALANCE_SIMPLE || balanceMode == BALANCE_REMAININGS)
            where += "AND month='" + month + "' AND year='" + year + "'";
        String filterTransfers = " " + functions.getSqlTransfer("transfers_summaries");
        return database.getSumMultiCurrency(sign, where + filterTransfers, getClass().getSimpleName() + " (227)");
    }

    /**
     * Display balance
     */
    private void inflate(ViewGroup viewGroup) {
        // The view is inflated without attaching, and the container is cleared before adding it,
        // so repeated calls leave exactly one panel in the container.
        View view = activity.getLayoutInflater().inflate(R.layout.balance, viewGroup, false);
        viewGroup.removeAllViews();
        viewGroup.addView(view);
        Theme theme = new Theme(activity, view);
        LinearLayout layout = view.findViewById(R.id.layoutBalance);
        layout.setBackgroundResource(theme.getHeaderBackgroundResource());
        theme.setTextView(R.id.textBalance1);
        theme.setTextView(R.id.textBalance2);
        theme.setTextView(R.id.textBalance3);
        theme.setTextView(R.id.textBalance4);
        theme.setLayoutMain(R.id.layoutIncome);
        theme.setLayoutMain(R.id.layoutExpense);
        theme.setLayoutMain(R.id.layoutResult);
        // Every view field is replaced here, so the title text and remaining-row visibility start
        // from the layout again and must be set after this.
        layoutRemaining = theme.setLayoutMain(R.id.layoutRemaining);
        textTitle = theme.setCellSunday(R.id.textTitle);
        textIncome = theme.setTextView(R.id.textIncome);
        textRemaining = theme.setTextView(R.id.textRemaining);
        textExpense = theme.setTextView(R.id.textExpense);
        textBalance = theme.setTextView(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
        textTitle.setClickable(true);
        textTitle.setOnClickListener(view1 -> showDialogBalanceMode());
    }

    /**
     * Dialog for choose balance mode and balance position
     */
    @SuppressLint("NonConstantResourceId")
    private void showDialogBalanceMode() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_balance_mode, true);
        RadioGroup radioMode = dialog.findViewById(R.id.radioBalanceMode);
        RadioGroup radioPosition = dialog.findViewById(R.id.radioBalancePosition);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        customDialog.setTitleDialog(R.id.titleDialog2);
        customDialog.setRadioButtonDialog(R.id.radioBalance1);
        customDialog.setRadioButtonDialog(R.id.radioBalance2);
        customDialog.setRadioButtonDialog(R.id.radioBalance3);
        customDialog.setRadioButtonDialog(R.id.radioPosition1);
        customDialog.setRadioButtonDialog(R.id.radioPosition2);
        // The current choices are checked before any listener is attached, so these calls trigger
        // no save or redraw.
        switch (balanceMode) {
            case BALANCE_SIMPLE:
                radioMode.check(R.id.radioBalance1);
                break;
            case BALANCE_REMAININGS:
                radioMode.check(R.id.radioBalance2);
                break;
            case BALANCE_ALL_MONTHS:
                radioMode.check(R.id.radioBalance3);
                break;
        }
        switch (balancePosition) {
            case POSITION_TOP:
                radioPosition.check(R.id.radioPosition1);
                break;
            case POSITION_BOTTOM:
                radioPosition.check(R.id.radioPosition2);
                break;
        }
        radioMode.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioBalance1:
                    setBalanceMode(BALANCE_SIMPLE);
                    break;
                case R.id.radioBalance2:
                    setBalanceMode(BALANCE_REMAININGS);
                    break;
                case R.id.radioBalance3:
                    setBalanceMode(BALANCE_ALL_MONTHS);
                    break;
            }
            // Redraws the figures because getTotal and getRemaining depend on the new mode.
            updateBalance();
        });
        radioPosition.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioPosition1:
                    setBalancePosition(POSITION_TOP);
                    break;
                case R.id.radioPosition2:
                    setBalancePosition(POSITION_BOTTOM);
                    break;
            }
            // The position change re-inflated the panel with fresh views, so the mode's title,
            // remaining-row visibility and figures are applied again.
            setBalanceMode(balanceMode);
            updateBalance();
        });
        buttonClose.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Saves the mode, then sets the title, shows the remaining row only in REMAININGS mode and
     * puts placeholder text in textBalance, which updateBalance overwrites with the amount. It
     * needs layoutRemaining and textBalance from an earlier inflate.
     */
    private void setBalanceMode(int mode) {
        preferences.edit().putInt("balance_mode", mode).apply();
        balanceMode = mode;
        switch (mode) {
            case BALANCE_SIMPLE:
                titleBalance = functions.getMonthName(functions.getDate());
                layoutRemaining.setVisibility(View.GONE);
                textBalance.setText(R.string.add_balance);
                break;
            case BALANCE_REMAININGS:
                titleBalance = functions.getMonthName(functions.getDate()) + " + " + context.getString(R.string.remainings);
                layoutRemaining.setVisibility(View.VISIBLE);
                textBalance.setText(R.string.add_balance_current);
                break;
            case BALANCE_ALL_MONTHS:
                titleBalance = context.getString(R.string.balance_text_3);
                layoutRemaining.setVisibility(View.GONE);
                textBalance.setText(R.string.add_balance_current);
                break;
        }
    }

    /**
     * Saves the position, shows only the chosen container and inflates the panel into it, which
     * replaces all view fields.
     */
    private void setBalancePosition(int position) {
        preferences.edit().putInt("balance_position", position).apply();
        balancePosition = position;
        if (position == POSITION_TOP) {
            groupTop.setVisibility(View.VISIBLE);
            groupBottom.setVisibility(View.GONE);
            inflate(groupTop);

        } else {
            groupTop.setVisibility(View.GONE);
            groupBottom.setVisibility(View.VISIBLE);
            inflate(groupBottom);
        }
    }

    /**
     * Computes balance as incomes + remaining - expenses, and remaining stays 0 outside REMAININGS
     * mode. For example, 500 income, 200 remaining and 300 expenses give 400.
     */
    private void updateBalance() {
        double totalIncomes = getTotal("+");
        double totalExpenses = getTotal("-");
        double totalRemaining = 0;
        if (balanceMode == BALANCE_REMAININGS) totalRemaining = getRemaining();
        double balance = totalIncomes + totalRemaining - totalExpenses;
        textTitle.setText(titleBalance);
        textIncome.setText(currency.format(totalIncomes));
        textRemaining.setText(currency.format(totalRemaining));
        textExpense.setText(currency.format(totalExpenses));
        textBalance.setText(currency.format(balance));
        // When amounts carry neither symbol nor ISO code, a separate line names the ISO code.
        if (currency.isCurrencyHidden()) {
            String currencyUsed = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsed.setText(currencyUsed);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else textCurrencyUsed.setVisibility(View.GONE);
        // The color is chosen from the rounded value, so a residue such as -0.001 at two decimals
        // counts as zero and shows green.
        if (currency.normalizeZero(balance) >= 0)
            textBalance.setTextColor(context.getResources().getColor(R.color.green_500));
        else textBalance.setTextColor(context.getResources().getColor(R.color.red));
    }

    /**
     * Order matters: the position call creates the views, the mode call fills the title and
     * visibility, and updateBalance writes the amounts.
     */
    public void update() {
        setBalancePosition(balancePosition);
        setBalanceMode(balanceMode);
        updateBalance();
    }
}
