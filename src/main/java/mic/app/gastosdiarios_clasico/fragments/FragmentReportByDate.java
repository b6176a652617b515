/*
 * Keeps the chosen month and year in fields and restores them from SharedPreferences. updateReport
 * saves them again on every run. updateReport asks Database for each distinct date of the month,
 * then for that day's income and expense sums. It adds one row per day and adds the day values
 * into the month totals. Choosing a month or year from its dialog sets the field and calls
 * updateReport.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Report by date: for the chosen month and year, one row per day with movements of the selected
 * accounts (income, expense and balance of the day) and the month's totals. Transfers are left out
 * when the transfers_reports_by_date preference says so.
 */
public class FragmentReportByDate extends Fragment {

    private static final String TAG = "REPORT_BY_DATE";
    private Context context;
    private Database database;
    private Functions functions;
    private Currency currency;
    private CustomDialog customDialog;
    private SharedPreferences preferences;
    private Button spinnerMonth;
    private Button spinnerYear;
    private LinearLayout layoutRows;
    private TextView textIncome, textExpense, textBalance;
    /**
     * month runs from 1 to 12; both values are saved by updateReport, so the screen reopens on the
     * last month chosen.
     */
    private int month, year;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_by_date, container, false);
        functions = new Functions(context);
        database = new Database(context);
        currency = new Currency(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        String date = functions.getDate();
        // Without saved values the report starts at today's month and year.
        month = preferences.getInt("report_date_month_number", functions.getMonthInteger(date));
        year = preferences.getInt("report_date_year_number", functions.getYearInteger(date));

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textAccountName).setText(functions.getSelectedAccounts(database));
        view.findViewById(R.id.layoutToolBar).setBackgroundResource(theme.getToolBarBackground());
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        spinnerYear = theme.setSpinner(R.id.spinnerYear);
        theme.setHeaderText(R.id.headDate);
        theme.setHeaderText(R.id.headIncome);
        theme.setHeaderText(R.id.headExpense);
        theme.setHeaderText(R.id.headBalance);
        theme.setTextView(R.id.textTotal);
        textIncome = theme.setTotalText(R.id.textIncome);
        textExpense = theme.setTotalText(R.id.textExpense);
        textBalance = theme.setTotalText(R.id.textBalance);
        layoutRows = view.findViewById(R.id.layoutRows);

        // The pickers only set the fields; updateReport redraws from them.
        spinnerMonth.setOnClickListener(v -> showDialogMonths());
        spinnerYear.setOnClickListener(v -> showDialogYears());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The report is built here rather than in onCreateView, so it is redrawn each time the
        // screen comes back.
        updateReport();
        new SetAnalytics(context);
    }

    private void showDialogMonths() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = functions.getListFromResource(R.array.months);
        // The spinner's current text is passed with the list so the current choice is known to
        // createListToChoose.
        ListView listView = functions.createListToChoose(dialog, spinnerMonth.getText().toString(), list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions start at 0, so the third item is month 3.
            month = position + 1;
            updateReport();
            dialog.dismiss();
        });
    }

    private void showDialogYears() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = database.getYears("DESC");
        ListView listView = functions.createListToChoose(dialog, spinnerYear.getText().toString(), list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The year is read back from the same list the dialog shows, so the DESC order needs
            // no index conversion.
            year = functions.strToInt(list.get(position));
            updateReport();
            dialog.dismiss();
        });
    }

    /**
     * Dates are stored as dd/MM/yyyy, so within one month their text order is the day order.
     */
    private void updateReport() {
        Log.i(TAG, "updateReport()");
        // Saving first means the next opening restores this month even when drawing fails later.
        preferences.edit().putInt("report_date_month_number", month).putInt("report_date_year_number", year).apply();
        // The months array is indexed from 0, hence month - 1.
        spinnerMonth.setText(functions.getElementFromResource(month - 1, R.array.months));
        spinnerYear.setText(String.valueOf(year));

        // The leading space separates the transfer clause from the text it is appended to.
        String transfers = " " + functions.getSqlTransfer("transfers_reports_by_date");
        String where = database.getSqlAccounts() + " AND year=? AND month=?" + transfers;
        // DISTINCT gives one row per day that has movements. The year and month arguments fill the
        // two placeholders in order.
        Cursor cursor = database.getCursorWhere("table_movements", "DISTINCT date", where, "date",
                String.valueOf(year), String.valueOf(month));
        double totalIncome = 0, totalExpense = 0;
        layoutRows.removeAllViews();
        while (cursor.moveToNext()) {
            String date = cursor.getString(0);
            // The day sums filter on the full date text, which already holds the day, month and
            // year.
            String whereDay = "date=?" + transfers;
            double income = database.getSumMultiCurrency("+", whereDay, TAG, date);
            double expense = database.getSumMultiCurrency("-", whereDay, TAG, date);
            totalIncome += income;
            // The totals are summed from the day values, so they match the rows shown: days with
            // income 100 and 50 give 150.
            totalExpense += expense;

            View row = getLayoutInflater().inflate(R.layout.fragment_report_by_date_row, layoutRows, false);
            Theme theme = new Theme(context, row);
            theme.setTextView(R.id.textDate).setText(functions.getDateToDisplay(date));
            theme.setTextView(R.id.textDayIncome).setText(currency.format(income));
            theme.setTextView(R.id.textDayExpense).setText(currency.format(expense));
            // A day's balance is its income minus its expense, and it is negative when more was
            // spent.
            theme.setTextView(R.id.textDayBalance).setText(currency.format(income - expense));
            layoutRows.addView(row);
        }
        // The cursor is closed before the totals are written, since every date has been read by
        // then.
        cursor.close();
        textIncome.setText(currency.format(totalIncome));
        textExpense.setText(currency.format(totalExpense));
        // The month's balance is taken from the two totals, so it equals the sum of the day
        // balances.
        textBalance.setText(currency.format(totalIncome - totalExpense));
    }
}
