/*
 * Builds a report that groups the income or the expense movements of the selected accounts by
 * category, for one period: a day, a date range, a week, a biweek, a month, one year or all years.
 * A user choice calls updateOnBackground, which resets the views on the main thread. It then runs
 * createReport on a worker thread, which queries the movements, converts amounts and merges rows
 * into one model per category. updateViews shows the result back on the main thread. The chosen
 * filters are saved to SharedPreferences after each report and read back in onCreateView. The
 * export and graph buttons copy the report into lists first.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The fields below are shared by the UI thread and the worker thread that runs createReport, so at
 * most one report may be built at a time.
 */
public class FragmentReportByCategory extends Fragment {

    // General
    private static final String TAG = "REPORT_BY_CATEGORY";

    // Final Integers
    private static final int ORDER_ASCENDING = 0;
    /**
     * Stored under "report_category_order"; buttonOrder flips between this and ORDER_ASCENDING.
     */
    private static final int ORDER_DESCENDING = 1;

    /**
     * Passed to AdapterList in the detail dialog as its text size code.
     */
    private static final int TEXT_SMALL = 0;

    /**
     * The period is taken from the position chosen in listPeriods, so these values must match the
     * order of that resource list.
     */
    private static final int REPORT_BY_DAY = 0;
    private static final int REPORT_BY_PERIOD = 1;
    private static final int REPORT_BY_WEEK = 2;
    private static final int REPORT_BY_BIWEEK = 3;
    private static final int REPORT_BY_MONTH = 4;
    private static final int REPORT_BY_YEAR = 5;

    /**
     * The type is the position in listTypes, where 0 is income and 1 is expense. getSign maps 0
     * to "+" and anything else to "-".
     */
    private static final int REPORT_BY_EXPENSE = 1;
    /**
     * Default for the "account_selection" preference; while it holds this value, getAmountExChange
     * applies no exchange rate.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;

    // Lists
    private static final List<String> listCategories = new ArrayList<>();
    /**
     * The three static lists outlive any instance; updateListToExport clears and refills them, and
     * the static getters hand out these same objects rather than copies.
     */
    private static final List<String> listLabels = new ArrayList<>();
    private static final List<Double> listAmounts = new ArrayList<>();
    private List<String> listTypes = new ArrayList<>();
    private List<String> listPeriods = new ArrayList<>();

    /**
     * One entry per category, built by updateList, ordered by sortList and shown by
     * AdapterReportsByCategory; row positions in listReport index into it.
     */
    private final List<ModelReportCategory> listModelReportCategory = new ArrayList<>();

    /**
     * Rows of number, "category (count)" and formatted amount, filled by updateListToExport for
     * the spreadsheet export.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();

    // Booleans
    private boolean isUpdating = false;
    /**
     * Set when a refresh is asked for while one is already running; the running refresh starts one
     * more when it ends, so several requests merge into a single rerun.
     */
    private boolean isPending;
    /**
     * True when "All" was picked in the yearly year dialog; it only changes the SQL filter of
     * REPORT_BY_YEAR, and it stays set when the user switches to another period.
     */
    private boolean isAllYears;
    /**
     * Set once a record is tapped in the detail dialog, so closing that dialog rebuilds the report
     * only when a record could have changed.
     */
    private boolean isEdited;

    // Context and Activity
    private Context context;
    private Activity activity;

    // Currency
    private Currency currency;
    /**
     * The app's ISO currency code, compared with each account's code to decide whether a rate must
     * be applied.
     */
    private String appIsoCode;

    // Cursors
    private Cursor cursor;

    // SqLite
    private Database database;

    // Shared Preferences
    private SharedPreferences preferences;

    // Objects
    private CustomDialog customDialog;

    private Functions functions;

    // Layouts
    private LinearLayout layoutProgress;

    // ListViews
    private ListView listReport;

    // TextViews
    private TextView textTotal;
    private TextView textCurrencyUsed;

    // Buttons
    private Button spinnerType;
    private Button spinnerPeriod;
    private Button spinnerLeft;
    private Button spinnerRight;

    // ImageButtons
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    private ImageButton buttonOrder;

    // InterstitialManager
    private InterstitialManager interstitialManager;

    // Integers
    private int type = 0;
    /**
     * Index into listPeriods, matched against the REPORT_BY_* values.
     */
    private int period = 0;
    private int order = 0;
    /**
     * week, biweek and month are 1-based: the dialogs store pos + 1.
     */
    private int week;
    private int biweek;
    private int month;
    private int year;

    // Doubles
    private double totalAmount = 0d;

    // Strings
    private String whereCursor;
    /**
     * Filter for the total sum. It has no sign term because getSum passes the sign separately.
     * showDialogDetail narrows it by category until createReport rebuilds it.
     */
    private String whereSum;
    /**
     * datePeriod1 and datePeriod2 are stored date strings and are turned into date_idx bounds for
     * REPORT_BY_PERIOD.
     */
    private String datePeriod1;
    private String datePeriod2;
    private String dateReport;
    private String nameMonth;

    // Strings to export
    private String sheetName;
    /**
     * Built in createReport and saved under "report_title_graph" when the graph button is pressed.
     */
    private String titleGraph;

    /**
     * Runs on the worker thread. It builds the WHERE filters for the current period, resets the
     * totals, walks the movement cursor and merges each row into listModelReportCategory. It then
     * sorts the list and saves the choices. It writes only fields and preferences; the views are
     * updated later by updateViews on the main thread.
     */
    private void createReport() {
        String sign = getSign();

        // WHERE
        whereCursor = database.getSqlAccounts() + " ";

        // Each case sets the sheet name, the graph title and two filters. whereCursor adds the
        // sign so only income or only expense rows are read. whereSum leaves the sign out because
        // getSum receives it. A period value outside the six cases leaves both filters without a
        // period term.
        switch (period) {
            case REPORT_BY_PERIOD:

                sheetName = context.getString(R.string.report_title_by_period);
                titleGraph = sheetName + " - " + functions.getDateToDisplay(datePeriod1) + " " +
                        context.getString(R.string.to) + " " + functions.getDateToDisplay(datePeriod2);

                // The range is widened to whole days. A range from one date to the same date
                // covers 00:00:00 to 23:59:59 of that day, so every movement of the day falls
                // inside the BETWEEN.
                String dateIndex1 = functions.getDateIdx(datePeriod1, "00:00:00");
                String dateIndex2 = functions.getDateIdx(datePeriod2, "23:59:59");

                // whereCursor already starts with the accounts clause and a space, so each case
                // joins with "AND".
                whereCursor += "AND date_idx BETWEEN '" + dateIndex1
                        + "' AND '" + dateIndex2 + "' AND sign='" + sign + "'";
                whereSum = "date_idx BETWEEN '" + dateIndex1 + "' AND '"
                        + dateIndex2 + "'";
                break;

            case REPORT_BY_WEEK:

                sheetName = context.getString(R.string.report_title_weekly);
                titleGraph = sheetName + " - " + functions.getWeekPeriod(dateReport) + " " + year;

                // Week and year are both needed, because week numbers repeat every year.
                whereCursor += "AND week='" + week + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "week='" + week + "' AND year='" + year + "'";
                break;

            case REPORT_BY_BIWEEK:

                sheetName = context.getString(R.string.report_title_biweekly);
                titleGraph = sheetName + " - " + getBiweek(biweek) + " " + year;

                // The biweek is stored in the "fortnight" column.
                whereCursor += "AND fortnight='" + biweek + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "fortnight='" + biweek + "' AND year='" + year + "'";
                break;

            case REPORT_BY_MONTH:

                sheetName = context.getString(R.string.report_title_monthly);
                titleGraph = sheetName + " - " + nameMonth + " " + year;

                whereCursor += "AND month='" + month + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "month='" + month + "' AND year='" + year + "'";

                break;

            case REPORT_BY_YEAR:

                sheetName = context.getString(R.string.report_title_yearly);

                // With "All", the year term compares against '*', which keeps every row with a
                // year, so the report spans all years. Otherwise only the chosen year is read.
                if (isAllYears) {
                    whereCursor += "AND year<>'*' AND sign='" + sign + "'";
                    whereSum = "year<>'*'";
                    titleGraph = sheetName + " - " + context.getString(R.string.year_all);
                } else {
                    whereCursor += "AND year='" + year + "' AND sign='" + sign + "'";
                    whereSum = "year='" + year + "'";
                    titleGraph = sheetName + " - " + year;
                }
                break;

            case REPORT_BY_DAY:

                sheetName = context.getString(R.string.report_title_per_day);
                titleGraph = sheetName + " - " + functions.getDateToDisplay(dateReport);

                whereCursor += "AND date='" + dateReport + "' AND sign='" + sign + "'";
                // The date fixes the year; the year field may be left from another period.
                whereSum = "date='" + dateReport + "'";
                break;
        }

        // The list and the total are reset before each run, so categories from an earlier report
        // never carry over.
        listModelReportCategory.clear();

        String category;
        String account;
        double sumAmount;
        boolean belongsToTransfer;

        totalAmount = 0d;
        // The row cursor is kept in a field because getAmount, getString and isTransfer read the
        // current row from it.
        cursor = getCursor(whereCursor, "");
        // One sum over the whole period for the selected sign; every category model built in this
        // run receives the same value.
        sumAmount = getSum(whereSum, sign);

        // With no rows, the loop body never runs and the list stays empty, which makes updateViews
        // disable graph, export and order.
        if (cursor.moveToFirst()) {
            do {
                belongsToTransfer = isTransfer();
                category = getString("category");
                account = getString("account");

                // The amount is converted before it is added, so totals mixing currencies are
                // summed in the app currency when several accounts are selected.
                double amountSelected = getAmountExChange(account);

                updateList(category, sign, account, amountSelected, sumAmount, belongsToTransfer);
            } while (cursor.moveToNext());
        }

        // Titles and order are set before the cursor is closed and before the main thread reads
        // the list.
        sortList();
        cursor.close();

        // Saving here, after the queries, stores the choices that produced the report on screen.
        saveChanges();
    }

    /**
     * Reads the amount of the cursor's current row. When the account selection is not a single
     * account and the account's ISO code differs from the app's, it multiplies by the account's
     * rate. For example, 100 with a rate of 0.5 gives 50. With one account selected the raw amount
     * is kept.
     */
    private double getAmountExChange(String account) {
        int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String isoAccount = database.getISOCodeFromAccount(account);

        double amountFinal = getAmount();

        if (accountSelection != SELECTION_ONE_ACCOUNT) {
            if (!appIsoCode.equals(isoAccount)) {
                double rate = database.getRateFromAccount(account);
                amountFinal = amountFinal * rate;
            }
        }

        return amountFinal;
    }

    /**
     * Converts a 1-based biweek number into its label from the year's biweek list: biweek 3 reads
     * index 2. Numbers at or below 1, or past the list end, fall back to the first label.
     */
    private String getBiweek(int biweekNumber) {
        List<String> list = functions.getBiweekList(year);
        int number = biweekNumber - 1;

        if (number > 0 && number < list.size()) {
            return list.get(number);
        } else {
            return list.get(0);
        }
    }

    /**
     * Every query saves the sum filter, row filter and order under "sum_where", "cursor_where" and
     * "cursor_order", so these keys always hold the latest query, including detail queries.
     */
    private Cursor getCursor(String whereString, String orderBy) {
        String sqlTransfer = functions.getSqlTransfer("transfers_reports_by_category");

        preferences.edit().putString("sum_where", whereSum).apply();
        preferences.edit().putString("cursor_where", whereString).apply();
        preferences.edit().putString("cursor_order", orderBy).apply();

        // The transfer clause is appended to the row filter as well as to the sum filter in
        // getSum, so rows and total are limited the same way.
        return database.getCursorWhere("table_movements", "*", whereString + " " + sqlTransfer, orderBy);
    }

    private double getSum(String whereString, String sign) {
        String sqlTransfer = functions.getSqlTransfer("transfers_reports_by_category");

        // The sum is requested for one sign only, so the income and expense totals never mix.
        return database.getSumMultiCurrency(sign, whereString + " " + sqlTransfer, getClass().getSimpleName() + " (935)");
    }

    /**
     * Runs on the main thread before each refresh, even when one is already running. It hides the
     * list, shows progress, sets up the left and right selectors for the current period and
     * disables the controls until updateViews.
     */
    private void prepareViews() {
        listReport.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);

        textTotal.setText(currency.format(0d));

        // Outside the yearly report, "All" has no year, so the current year is used for week,
        // biweek and month filters; isAllYears itself is left set.
        if (period != REPORT_BY_YEAR && isAllYears) {
            year = functions.getYearInteger(functions.getDate());
        }

        switch (period) {
            case REPORT_BY_DAY:

                String date = functions.getDateToDisplay(dateReport);

                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(date);
                // Code 0 tells showDialogCalendar to write dateReport and refresh at once.
                spinnerRight.setOnClickListener(view -> showDialogCalendar(spinnerRight, 0));
                break;

            case REPORT_BY_PERIOD:

                String displayPeriod = functions.getDateToDisplay(datePeriod1) + " " +
                        context.getString(R.string.to) + " " + functions.getDateToDisplay(datePeriod2);

                // A range needs only one selector, which opens the two-date dialog.
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(displayPeriod);
                spinnerRight.setOnClickListener(view -> showDialogSelectPeriod());

                break;

            case REPORT_BY_WEEK:

                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(functions.getWeekPeriod(week, year));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(view -> showDialogWeeks(spinnerLeft));
                spinnerRight.setOnClickListener(view -> showDialogYears(spinnerRight, false));

                break;

            case REPORT_BY_BIWEEK:

                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(getBiweek(biweek));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(view -> showDialogBiweeks(spinnerLeft));
                spinnerRight.setOnClickListener(view -> showDialogYears(spinnerRight, false));

                break;

            case REPORT_BY_MONTH:

                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(nameMonth);
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(view -> showDialogMonths(spinnerLeft));
                spinnerRight.setOnClickListener(view -> showDialogYears(spinnerRight, false));
                break;

            case REPORT_BY_YEAR:

                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                // The year selector shows the "All" text while isAllYears is set, and only this
                // case offers "All" in its dialog.
                spinnerRight.setText(isAllYears ? context.getString(R.string.all) : String.valueOf(year));
                spinnerRight.setOnClickListener(view -> showDialogYears(spinnerRight, true));

                break;
        }

        // Controls stay off while the worker thread runs, so a second choice cannot change fields
        // that createReport is reading.
        setEnableControls(false);
    }

    /**
     * Writes every report choice in one editor; the sort order is saved separately by buttonOrder.
     * apply() writes asynchronously, so calling this from the worker thread does not block the UI.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("report_category_type", type);
        editor.putInt("report_category_period", period);
        editor.putString("report_category_date", dateReport);
        editor.putInt("report_category_week_number", week);
        editor.putInt("report_category_biweek_number", biweek);
        editor.putString("report_category_month_name", nameMonth);
        editor.putInt("report_category_month_number", month);
        editor.putInt("report_category_year_number", year);
        editor.putString("report_category_period_1", datePeriod1);
        editor.putString("report_category_period_2", datePeriod2);
        editor.putBoolean("report_category_all_years", isAllYears);

        editor.apply();
    }

    // Search a single object category to the ArrayList
    private static int search(String category, List<ModelReportCategory> list) {
        // Linear search by exact category text; it returns -1 when the category is not yet in the
        // list, which updateList treats as new.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategory().equals(category)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The spinner buttons are checked for null, but the export and graph buttons are used
     * directly, so this must run after onCreateView has set them.
     */
    private void setEnableControls(boolean enable) {
        if (spinnerType != null) {
            spinnerType.setEnabled(enable);
        }

        if (spinnerPeriod != null) {
            spinnerPeriod.setEnabled(enable);
        }

        if (spinnerLeft != null) {
            spinnerLeft.setEnabled(enable);
        }

        if (spinnerRight != null) {
            spinnerRight.setEnabled(enable);
        }

        buttonExport.setEnabled(enable);
        buttonGraph.setEnabled(enable);
    }

    /**
     * Lists the biweeks of the current year; the chosen position is stored 1-based, and the report
     * refreshes before the dialog closes.
     */
    private void showDialogBiweeks(Button button) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        String viewText = button.getText().toString();
        List<String> list = functions.getBiweekList(year);
        ListView listView = functions.createListToChoose(dialog, viewText, list);

        listView.setOnItemClickListener((adapterView, view, pos, l) -> {
            biweek = pos + 1;
            button.setText(list.get(pos));
            updateOnBackground();
            dialog.dismiss();
        });
    }

    /**
     * The code selects the target field: 0 is dateReport, 1 and 2 are the range ends. Only code 0
     * starts a refresh; the range ends wait for the Ok button of the period dialog.
     */
    private void showDialogCalendar(TextView textView, int code) {
        String dateDefault = dateReport;

        switch (code) {
            case 1:
                dateDefault = datePeriod1;
                break;
            case 2:
                dateDefault = datePeriod2;
                break;
        }

        DialogCalendar.newInstance(context, dateDefault, storedDate -> {
            // An empty result from the calendar leaves the field and the label unchanged.
            if (!storedDate.isEmpty()) {

                String dateDisplay = functions.getDateToDisplay(storedDate);
                textView.setText(dateDisplay);

                switch (code) {
                    case 0:
                        dateReport = storedDate;
                        updateOnBackground();
                        break;
                    case 1:
                        datePeriod1 = storedDate;
                        break;
                    case 2:
                        datePeriod2 = storedDate;
                        break;
                }
            }
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * Shows the movements of one category for the current filters in a dialog. Tapping a record
     * opens the record menu, which can change the dialog total. Closing the dialog refreshes the
     * main report if a record was tapped.
     */
    private void showDialogDetail(String category, double totalCategory) {
        isEdited = false;

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        ListView listViewDetail = customDialog.setListViewDialog(R.id.listDetail);
        TextView textTotalDetail = customDialog.setTotalText(R.id.textTotal);
        Button buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        textTotalDetail.setText(currency.format(totalCategory));

        // TextView to show the currency selected to display
        TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);

        if (currency.isCurrencyHidden()) {
            String text = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsed.setText(text);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }

        // WHERE (quotes in the category name are escaped for SQL)
        String categorySql = category.replace("'", "''");
        // Both filters get the same category term: whereSum for the sum stored by getCursor, and a
        // local copy of whereCursor for the rows. The detail rows are ordered by date_idx.
        whereSum += " AND category='" + categorySql + "'";
        String whereDetail = whereCursor + " AND category='" + categorySql + "'";
        Cursor cursorDetail = getCursor(whereDetail, "date_idx");

        // The adapter holds cursorDetail until the dialog closes, so that cursor is closed only in
        // the close handler.
        AdapterList adapterList = new AdapterList(context, cursorDetail, database, functions, currency,
                TEXT_SMALL, true);

        listViewDetail.setAdapter(adapterList);

        // l is the row id from the cursor adapter and is handed to MenuRecords as the record to
        // act on.
        listViewDetail.setOnItemClickListener((adapterView, view1, i, l) -> {
            isEdited = true;

            MenuRecords menuRecords = new MenuRecords(context, adapterList);
            // The detail lists one sign, so a delete re-sums that sign only.
            menuRecords.setValues(l, getSign());
            menuRecords.setTotal(textTotalDetail);
            menuRecords.showDialog(view1);
        });

        // With no rows, export is turned off so an empty file cannot be made.
        if (cursorDetail.getCount() == 0) {
            buttonExport.setEnabled(false);
        }

        // The export reads cursorDetail directly, which is still open while the dialog is shown.
        buttonExport.setOnClickListener(view ->
                new FileShare(context).setFileExcelFromMovementList(cursorDetail));

        buttonClose.setOnClickListener(view -> {
            if (isEdited) {
                updateOnBackground();
            }
            // The cursor is closed here because no other path closes it; the cancel listener below
            // routes back and outside taps through this same code.
            cursorDetail.close();
            dialog.dismiss();
        });
        // Back or a tap outside closes the dialog as its Close button does.
        dialog.setOnCancelListener(d -> buttonClose.performClick());
    }

    /**
     * Months come from R.array.months; month is stored 1-based and nameMonth keeps the label shown
     * on the selector.
     */
    private void showDialogMonths(Button button) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        String viewText = button.getText().toString();
        List<String> list = functions.getListFromResource(R.array.months);
        ListView listView = functions.createListToChoose(dialog, viewText, list);

        listView.setOnItemClickListener((adapterView, view, pos, l) -> {
            month = pos + 1;
            nameMonth = list.get(pos);
            button.setText(nameMonth);
            updateOnBackground();
            dialog.dismiss();
        });
    }

    private void showDialogPeriods() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        // The current label is passed so the chooser can mark it; period must be a valid index of
        // listPeriods.
        String viewText = listPeriods.get(period);
        ListView listView = functions.createListToChoose(dialog, viewText, listPeriods);

        listView.setOnItemClickListener((adapterView, view, pos, l) -> {
            spinnerPeriod.setText(listPeriods.get(pos));
            // The position itself becomes the period, so listPeriods order must match the
            // REPORT_BY_* values.
            period = pos;
            dialog.dismiss();
            updateOnBackground();
        });
    }

    /**
     * Edits both ends of a date range. Each date picker writes datePeriod1 or datePeriod2 as soon
     * as a date is chosen, and Ok only starts the refresh.
     */
    private void showDialogSelectPeriod() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_period, true);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);

        TextView spinnerDate1 = customDialog.setSpinnerDialog(R.id.spinnerDate1);
        TextView spinnerDate2 = customDialog.setSpinnerDialog(R.id.spinnerDate2);

        spinnerDate1.setText(functions.getDateToDisplay(datePeriod1));
        spinnerDate2.setText(functions.getDateToDisplay(datePeriod2));

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        spinnerDate1.setOnClickListener(view -> showDialogCalendar(spinnerDate1, 1));

        spinnerDate2.setOnClickListener(view -> showDialogCalendar(spinnerDate2, 2));

        buttonOk.setOnClickListener(view -> {
            updateOnBackground();
            dialog.dismiss();
        });

        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * type is the list position: 0 for income and 1 for expense, which getSign turns into "+" or
     * "-".
     */
    private void showDialogTypes() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        String viewText = listTypes.get(type);
        ListView listView = functions.createListToChoose(dialog, viewText, listTypes);

        listView.setOnItemClickListener((adapterView, view, pos, l) -> {
            spinnerType.setText(listTypes.get(pos));
            type = pos;
            dialog.dismiss();
            updateOnBackground();
        });
    }

    /**
     * Lists the weeks of the current year; the chosen position is stored as a 1-based week.
     */
    private void showDialogWeeks(Button button) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        String viewText = button.getText().toString();
        List<String> list = functions.getWeekList(year);
        ListView listView = functions.createListToChoose(dialog, viewText, list);

        listView.setOnItemClickListener((adapterView, view, pos, l) -> {
            week = pos + 1;
            button.setText(list.get(pos));
            updateOnBackground();
            dialog.dismiss();
        });
    }

    /**
     * Years come from the database newest first. When addAllFields is true, an "All" entry is
     * added at the end, and choosing it sets isAllYears without changing year.
     */
    private void showDialogYears(Button button, boolean addAllFields) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        String viewText = button.getText().toString();
        List<String> list = database.getYears("DESC");

        if (addAllFields) {
            list.add(context.getString(R.string.all));
        }

        ListView listView = functions.createListToChoose(dialog, viewText, list);

        listView.setOnItemClickListener((adapterView, view, pos, l) -> {
            String value = list.get(pos);
            button.setText(value);
            // Picking any real year clears isAllYears, including from the week, biweek and month
            // selectors.
            isAllYears = value.equals(context.getString(R.string.all));

            if (!isAllYears) {
                year = functions.strToInt(value);
            }

            updateOnBackground();
            dialog.dismiss();
        });
    }

    /**
     * Arranges the list in ascending or descending mode.
     */
    private void sortList() {
        // Add to the category value, the counter how many times the category appears
        if (!listModelReportCategory.isEmpty()) {
            // Each title gets its row count, for example "Food (2)" for two Food movements.
            for (int i = 0; i < listModelReportCategory.size(); i++) {
                ModelReportCategory model = listModelReportCategory.get(i);
                String text = model.getCategory() + " (" + model.getCounter() + ")";
                model.setTitle(text);
            }
        }

        // Sort the list
        if (order == ORDER_ASCENDING) {
            // Here the comparator compares the second amount with the first, so with
            // ORDER_ASCENDING larger amounts come first; the other branch puts smaller amounts
            // first. Changing the direction also changes what the order icon stands for.
            Collections.sort(listModelReportCategory, (obj1, obj2) -> {
                double amountOne = obj1.getAmount();
                double amountTwo = obj2.getAmount();

                return Double.compare(amountTwo, amountOne);
            });
        } else {
            Collections.sort(listModelReportCategory, (obj1, obj2) -> {
                double amountOne = obj1.getAmount();
                double amountTwo = obj2.getAmount();

                return Double.compare(amountOne, amountTwo);
            });
        }
    }

    /**
     * The icon follows the order saved in the field, and updateViews calls this after every
     * report.
     */
    private void updateButtonOrder() {
        int code = order == ORDER_DESCENDING ? R.drawable.order_descending : R.drawable.order_ascending;
        buttonOrder.setImageResource(code);
    }

    /**
     * Function which creates the list to be displayed.
     *
     * @param category,          The category of the current selected record.
     * @param sign,              The sign shown in the current record.
     * @param account,           The account id.
     * @param amount,            The current amount.
     * @param amountToSum,       The total amount to sum.
     * @param belongsToTransfer, Whether the record belongs to a transfer.
     */
    private void updateList(String category, String sign, String account, double amount, double amountToSum, boolean belongsToTransfer) {
        // Each row is added to the grand total once; the model keeps the per-category running sum.
        totalAmount += amount;

        int index = search(category, listModelReportCategory);

        // The first row of a category creates its model with counter 1. Later rows add their
        // amount and bump the counter. Rows of 10 and 5 for one category give amount 15 and
        // counter 2. The sign, account and transfer flag of the first row are the only ones kept.
        if (index == -1) {
            Log.i(TAG, category + ", " + amount + " " + sign);
            listModelReportCategory.add(new ModelReportCategory(category, sign, account,
                    amount, amountToSum, 1, belongsToTransfer));
        } else {
            ModelReportCategory model = listModelReportCategory.get(index);

            int counter = model.getCounter() + 1;
            double categoryAmount = model.getAmount() + amount;

            model.setAmount(categoryAmount);
            model.setCounter(counter);

            listModelReportCategory.set(index, model);
        }
    }

    /**
     * Copies the current report into the export and graph lists. It runs on the main thread when
     * export or graph is pressed, so the lists match the report then on screen.
     */
    private void updateListToExport() {
        listCategories.clear();
        listLabels.clear();
        listAmounts.clear();
        listExport.clear();
        listCSV.clear();

        for (int i = 0; i < listModelReportCategory.size(); i++) {
            ModelReportCategory model = listModelReportCategory.get(i);

            listCategories.add(model.getCategory());
            listLabels.add(currency.format(model.getAmount()));
            listAmounts.add(model.getAmount());

            // Rows are numbered from 1 in the current sort order.
            listExport.add(new ModelExport(i + 1, model.getCategory() + " (" + model.getCounter() +
                    ")", model.getAmount()));

            listCSV.add(convertToArray(String.valueOf(i + 1), model.getCategory() + " (" +
                    model.getCounter() + ")", currency.format(model.getAmount())));
        }
    }

    /**
     * Sets nameMonth from the 1-based month. A month outside 1 to 12 leaves nameMonth unchanged.
     */
    private void updateNameMonth() {
        List<String> list = functions.getListFromResource(R.array.months);

        try {
            int index = month - 1;

            if (index >= 0 && index <= 11) {
                nameMonth = list.get(index);
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            nameMonth = list.get(0);
            month = 1;
        }
    }

    /**
     * Runs on the main thread after createReport. It re-enables the controls and shows the list.
     * Graph, export and order are then switched on or off by whether any category was found.
     */
    private void updateViews() {
        setEnableControls(true);
        updateButtonOrder();

        layoutProgress.setVisibility(View.GONE);
        listReport.setVisibility(View.VISIBLE);

        // The currency note is shown only when the currency setting hides its symbol, so the total
        // still names its currency.
        if (!listModelReportCategory.isEmpty()) {
            buttonGraph.setEnabled(true);
            buttonExport.setEnabled(true);
            buttonOrder.setEnabled(true);

            // Set the total amount
            textTotal.setText(currency.format(totalAmount));

            // TextView to show the currency selected to display
            if (currency.isCurrencyHidden()) {
                String text = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(text);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }

        } else {
            buttonGraph.setEnabled(false);
            buttonExport.setEnabled(false);
            buttonOrder.setEnabled(false);

            textTotal.setText(currency.format(0d));
            textCurrencyUsed.setVisibility(View.GONE);
        }

        // A new adapter is built on every refresh over the same listModelReportCategory object.
        AdapterReportsByCategory adapter = new AdapterReportsByCategory(context, database, currency,
                functions.isTablet(), listModelReportCategory);

        listReport.setAdapter(adapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        // The attached context must be an Activity, because the graph button uses it for the
        // transition animation.
        this.activity = (Activity) context;
    }

    /**
     * Restores the saved choices, binds and themes the views, connects the handlers and starts the
     * first report.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);

        database = new Database(context);
        preferences = functions.getSharedPreferences();
        appIsoCode = database.getISOCode();

        // Get the saved preferences
        type = preferences.getInt("report_category_type", REPORT_BY_EXPENSE);
        // Without saved values the report opens as a monthly expense report for the current date,
        // with week, biweek, month and year taken from today.
        period = preferences.getInt("report_category_period", REPORT_BY_MONTH);
        order = preferences.getInt("report_category_order", ORDER_ASCENDING);
        dateReport = preferences.getString("report_category_date", functions.getDate());
        month = preferences.getInt("report_category_month_number", functions.getMonthInteger(dateReport));
        week = preferences.getInt("report_category_week_number", functions.getWeekInteger(dateReport));
        biweek = preferences.getInt("report_category_biweek_number", functions.getBiweekInteger(dateReport));
        year = preferences.getInt("report_category_year_number", functions.getYearInteger(dateReport));
        datePeriod1 = preferences.getString("report_category_period_1", functions.getDate());
        datePeriod2 = preferences.getString("report_category_period_2", functions.getDate());
        isAllYears = preferences.getBoolean("report_category_all_years", false);

        // nameMonth is not read from preferences here but rebuilt from the month number.
        updateNameMonth();

        Theme theme = new Theme(context, view);

        // Set text Account
        TextView textAccountName = theme.setTextView(R.id.textAccountName);

        String nameAccount = functions.getSelectedAccounts(database);
        textAccountName.setText(nameAccount);

        // Layouts
        layoutProgress = view.findViewById(R.id.layoutProgress);

        theme.setTextView(R.id.textProgress);
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        // Lists
        listTypes = new ArrayList<>(Arrays.asList(
                context.getString(R.string.income),
                context.getString(R.string.expense)));

        // This list's order must match REPORT_BY_DAY through REPORT_BY_YEAR, because its positions
        // become period values.
        listPeriods = functions.getListFromResource(R.array.reports_03);

        // Set layout toolBar background
        LinearLayout layoutToolBar = view.findViewById(R.id.layoutToolBar);
        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());

        // Spinners
        this.spinnerType = theme.setSpinner(R.id.spinnerType);
        this.spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        this.spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
        this.spinnerRight = theme.setSpinner(R.id.spinnerRight);

        // Lists
        this.listReport = theme.setListView(R.id.listReport);

        TextView textIncome = theme.setTotalText(R.id.textIncome);
        TextView textExpense = theme.setTotalText(R.id.textExpense);
        this.textTotal = theme.setTotalText(R.id.textBalance);
        this.textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
        this.buttonGraph = theme.setImageButton2(R.id.buttonGraph);
        this.buttonExport = theme.setImageButton2(R.id.buttonExport);
        this.buttonOrder = theme.setImageButton2(R.id.buttonOrder);

        // Default spinner values
        spinnerType.setText(listTypes.get(type));
        // A saved period beyond the list size would fail here.
        spinnerPeriod.setText(listPeriods.get(period));

        // Button graph and buttonExport disabled it by default
        buttonGraph.setEnabled(false);
        buttonExport.setEnabled(false);

        // Set default text in the textTotal
        textTotal.setText("");

        // Disable some views not used
        textIncome.setVisibility(View.GONE);
        textExpense.setVisibility(View.GONE);

        buttonGraph.setImageResource(R.drawable.chart_pie);

        // The sign drawable beside the total depends on whether the device is a tablet.
        int drawableRight = functions.isTablet() ? R.drawable.sign_small_result :
                R.drawable.sign_xsmall_result;

        textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);

        // Events
        listReport.setOnItemClickListener((adapterView, view1, pos, l) -> {
            // Row position maps straight into listModelReportCategory, which matches the adapter
            // list because both are the same object.
            ModelReportCategory model = listModelReportCategory.get(pos);
            showDialogDetail(model.getCategory(), model.getAmount());
        });

        spinnerType.setOnClickListener(view1 -> showDialogTypes());

        spinnerPeriod.setOnClickListener(view1 -> showDialogPeriods());

        buttonGraph.setOnClickListener(view1 -> {
            updateListToExport();

            // Export lists, graph title and graph type are all set before the graph activity
            // starts.
            preferences.edit().putString("report_title_graph", titleGraph).apply();
            preferences.edit().putString("report_type_graph", "reports_by_category").apply();
            startActivity(new Intent(context, ActivityGraph.class));

            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        });

        buttonExport.setOnClickListener(view1 -> {
            updateListToExport();

            // The sheet name and rows come from the last completed report.
            new FileShare(context).setFileExcelFromReportByCategory(sheetName, listCSV, listExport);
        });

        buttonOrder.setOnClickListener(view1 -> {
            // Flips the order, saves it right away because saveChanges does not store it, and
            // rebuilds the report.
            order = order == ORDER_DESCENDING ? ORDER_ASCENDING : ORDER_DESCENDING;
            preferences.edit().putInt("report_category_order", order).apply();
            updateOnBackground();
        });

        // Interstitial ad
        interstitialManager = new InterstitialManager(context);
        // An interstitial is requested here and shown after each finished report in
        // updateOnBackground.
        interstitialManager.requestNewInterstitial(R.string.id_interstitial_reports_by_category);

        // The first report starts only after every view and handler has been set.
        updateOnBackground();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The main cursor may still be set from the last report; it is closed here when the
        // fragment is destroyed.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }

    /**
     * Each call creates a single-thread executor that ends with its task. isUpdating is set and
     * cleared on the main thread, so one report is built at a time. A refresh requested while
     * another is running is kept in isPending and made once the running report is shown.
     */
    public void updateOnBackground() {
        // Views reset at once for each request, even one that only becomes pending.
        prepareViews();

        // Only one worker runs at a time; a request during a run is recorded and replayed once.
        if (isUpdating) {
            isPending = true;
            return;
        }
        isUpdating = true;

        // Each call creates its own executor; shutdown after execute still lets the queued task
        // finish, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            createReport();
            Handler handler = new Handler(Looper.getMainLooper());
            // The result is handed back to the main looper, because views may only be touched on
            // the main thread.
            handler.post(() -> {
                interstitialManager.showInterstitial();

                // If the fragment has been removed or lost its view, the report is built but not
                // shown.
                if (isFragmentSafe()) {
                    updateViews();
                }

                // The flag is cleared on the main thread before any pending rerun, so the rerun is
                // not itself treated as pending.
                isUpdating = false;
                if (isPending && isFragmentSafe()) {
                    isPending = false;
                    updateOnBackground();
                }
            });
        });
        // No more tasks are accepted; the single task already queued still runs.
        executor.shutdown();
    }

    private String[] convertToArray(String data1, String data2, String data3) {
        return new String[]{data1, data2, data3};
    }

    /**
     * Reads the raw amount of the cursor's current row; createReport must have moved the cursor to
     * a valid row first.
     */
    private double getAmount() {
        return database.getDouble(cursor, "amount");
    }

    /**
     * These getters return the static lists filled by updateListToExport, which are empty until
     * export or graph is pressed.
     */
    public static List<Double> getListAmounts() {
        return listAmounts;
    }

    public static List<String> getListCategories() {
        return listCategories;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    /**
     * Only type 0 means income; any other value selects expense rows.
     */
    private String getSign() {
        return this.type == 0 ? "+" : "-";
    }

    private String getString(String columnName) {
        return database.getString(cursor, columnName);
    }

    /**
     * True only while the fragment is added, not being removed, attached to an activity and
     * holding a view, which updateViews needs.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    /**
     * Reads the transfer column of the cursor's current row; it is stored in the category model
     * with the first row of each category.
     */
    private boolean isTransfer() {
        return database.getBoolean(cursor, "transfer");
    }
}
