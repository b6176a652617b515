/*
 * Shows one month of money movements for the selected accounts, either as a six-by-seven grid of
 * day cells or as a list of daily totals, with a running balance carried into each day. Every
 * change of month, view style, income or expense toggle, or category goes through update(). It
 * clears the cells and the day list, reads the day sums again in readDatabase(), redraws through
 * updateCalendar() and updateControls(), and stores the state with saveChanges(). That state lives
 * in fields restored from shared preferences when the view is created, so the agenda reopens on
 * the same month and filters. Tapping a cell or a list row opens a dialog with that day's records,
 * where a record can be edited or deleted and the day's rows exported; the share button exports
 * the month's daily totals.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCalendar;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCalendar;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelCell;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Fragment that owns all agenda state; onAttach must run before onCreateView, since the helpers
 * and views are built from the stored context.
 */
public class FragmentAgenda extends Fragment {

    private static final String TAG = "MY_CALENDAR";
    /**
     * Both are set in onAttach; activity is the same object cast, used to get a layout inflater
     * for the cells.
     */
    private Context context;
    private Activity activity;
    private LinearLayout layoutList, layoutCalendar, layoutProgress;
    private Theme theme;
    private Database database;
    private CustomDialog customDialog;
    private Functions functions;
    private Currency currency;
    private View view;
    private SharedPreferences preferences;
    /**
     * The 42 grid cells in row order, r1c1 first, filled once by createCalendar and reused for
     * every month; a cell's index is (row-1)*7 + (column-1), which readDatabase relies on when
     * placing days.
     */
    private final List<ModelCell> listModelCell = new ArrayList<>();
    private ListView listBalance;
    private TextView textMonth;
    private ImageButton imageList, imageIncome, imageExpense, imageShare;
    private Button spinnerCategories;
    /**
     * calendarSign is "*", "+" or "-" and is derived by updateControls from the two show flags;
     * calendarCategory equals the localized "all" string when no category filter applies.
     */
    private String selectedAccount, calendarMonthName, calendarSign, calendarCategory;
    /**
     * calendarMonth runs from 1 to 12, unlike Calendar.MONTH, which runs from 0 to 11;
     * calendarStyle is STYLE_CALENDAR or STYLE_LINEAR.
     */
    private int calendarMonth, calendarYear, calendarStyle;
    /**
     * Null until the first updateCalendar call, which builds a new one each time; readDatabase
     * checks for null before notifying it.
     */
    private AdapterCalendar adapter;
    /**
     * The two edited flags are set when a record in a detail dialog is tapped, so that closing the
     * dialog reads the month again.
     */
    private boolean showIncome, showExpense, isCellEdited, isListEdited;
    /**
     * One entry per day of the shown month, in day order, so the entry for day d sits at index
     * d-1; editRecords and the list click handler look entries up that way.
     */
    private final List<ModelCalendar> listModelCalendar = new ArrayList<>();
    /**
     * Export rows, rebuilt by createListToExport for the whole month or by createDetailsFromCell
     * for a single day; whichever ran last is what the next export sends.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();

    private static final int STYLE_CALENDAR = 0;
    private static final int STYLE_LINEAR = 1;
    private static final int TEXT_SMALL = 0;
    /**
     * Directions for go(); any other value changes nothing.
     */
    private static final int AGENDA_GO_LEFT = 0;
    private static final int AGENDA_GO_RIGHT = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to a context that is not an
        // Activity.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_agenda, container, false);
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        theme = new Theme(context, view);
        database = new Database(context);
        selectedAccount = functions.getSelectedAccounts(database);

        preferences = functions.getSharedPreferences();
        // Saved agenda state written by saveChanges; on a first run the defaults are the current
        // month and year, both signs shown, the grid style and all categories.
        calendarMonthName = preferences.getString("agenda_name_month", functions.getMonthName(functions.getDate()));
        calendarMonth = preferences.getInt("agenda_number_month", functions.getMonthInteger(functions.getDate()));
        calendarYear = preferences.getInt("agenda_number_year", functions.getYearInteger(functions.getDate()));
        calendarSign = preferences.getString("agenda_sign", "*");
        calendarStyle = preferences.getInt("agenda_type", STYLE_CALENDAR);
        showExpense = preferences.getBoolean("agenda_show_expense", true);
        showIncome = preferences.getBoolean("agenda_show_income", true);
        calendarCategory = preferences.getString("agenda_category", context.getString(R.string.all));

        // first_date and last_date are emptied each time the view is created.
        preferences.edit().putString("first_date", "").apply();
        preferences.edit().putString("last_date", "").apply();

        TextView textAccountName = theme.setTextView(R.id.textAccountName);
        textAccountName.setText(selectedAccount);

        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);

        theme.setLayoutMain(R.id.layoutMain);
        layoutCalendar = view.findViewById(R.id.layoutCalendar);
        layoutList = view.findViewById(R.id.layoutList);

        LinearLayout layoutToolBar = view.findViewById(R.id.layoutToolBar);
        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());

        listBalance = view.findViewById(R.id.listBalances);
        // The position maps straight into listModelCalendar because updateCalendar builds this
        // list's adapter over that same list.
        listBalance.setOnItemClickListener((parent, view, position, id) -> {
            ModelCalendar modelCalendar = listModelCalendar.get(position);
            showDialogDetailFromList(modelCalendar.getDate(), modelCalendar.getDayBalance());
        });

        ImageButton imageReturn = theme.setHeaderImageButton(R.id.buttonLeft);
        ImageButton imageGo = theme.setHeaderImageButton(R.id.buttonRight);
        textMonth = theme.setCellSunday(R.id.textMonth);
        imageList = view.findViewById(R.id.imageList);
        imageShare = view.findViewById(R.id.imageShare);
        imageIncome = view.findViewById(R.id.imageIncome);
        imageExpense = view.findViewById(R.id.imageExpense);
        spinnerCategories = theme.setSpinner(R.id.spinnerCategories);

        imageList.setImageResource(theme.getAgendaList());
        imageShare.setImageResource(theme.getShare());

        spinnerCategories.setText(calendarCategory);

        imageReturn.setOnClickListener(v -> go(AGENDA_GO_LEFT));
        imageGo.setOnClickListener(v -> go(AGENDA_GO_RIGHT));
        textMonth.setOnClickListener(v -> showDialogMonths());

        // Switching style only changes visibility, so no database read is needed; the new style is
        // saved at once.
        imageList.setOnClickListener(v -> {
            calendarStyle = (calendarStyle == STYLE_CALENDAR) ? STYLE_LINEAR : STYLE_CALENDAR;
            updateControls();
            saveChanges();
        });

        // createListToExport must run first, since listCSV and listExport may still hold the rows
        // of the last day dialog.
        imageShare.setOnClickListener(v -> {
            createListToExport();
            FileShare fileShare = new FileShare(context);
            fileShare.setFileExcelFromAgenda(textMonth.getText().toString(), listCSV, listExport);
        });

        // Toggling a sign resets the category to all, because the category list depends on the
        // sign; update then derives the new sign and picker state.
        imageIncome.setOnClickListener(v -> {
            showIncome = !showIncome;
            calendarCategory = context.getString(R.string.all);
            update();
        });

        imageExpense.setOnClickListener(v -> {
            showExpense = !showExpense;
            calendarCategory = context.getString(R.string.all);
            update();
        });

        spinnerCategories.setOnClickListener(v -> showDialogCategories());

        // The cells must exist before update, which fills and draws them.
        createCalendar();
        update();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Google Analytics
        new SetAnalytics(context);
    }

    private void createCalendar() {
        // Six rows of seven cells cover any month: at most six leading blanks plus 31 days is 37
        // cells, under 42.
        for (int j = 1; j <= 6; j++) {
            for (int k = 1; k <= 7; k++) {
                String id = "r" + j + "c" + k;
                ModelCell modelCell = new ModelCell(getResource(id));
                listModelCell.add(modelCell);
            }
        }
        TextView head1 = theme.setHeaderText(R.id.h1);
        TextView head2 = theme.setHeaderText(R.id.h2);
        TextView head3 = theme.setHeaderText(R.id.h3);
        TextView head4 = theme.setHeaderText(R.id.h4);
        TextView head5 = theme.setHeaderText(R.id.h5);
        TextView head6 = theme.setHeaderText(R.id.h6);
        TextView head7 = theme.setHeaderText(R.id.h7);

        // With a Monday start the labels shift one place, so the first array entry goes to the
        // last column; this matches the cell offsets chosen in readDatabase.
        List<String> daysOfWeek = functions.getListFromResource(R.array.week_days);
        String weekStart = preferences.getString("week_start_day", "sunday");
        if (weekStart.equals("monday")) {
            head1.setText(shortDay(daysOfWeek.get(1)));
            head2.setText(shortDay(daysOfWeek.get(2)));
            head3.setText(shortDay(daysOfWeek.get(3)));
            head4.setText(shortDay(daysOfWeek.get(4)));
            head5.setText(shortDay(daysOfWeek.get(5)));
            head6.setText(shortDay(daysOfWeek.get(6)));
            head7.setText(shortDay(daysOfWeek.get(0)));
        } else {
            head1.setText(shortDay(daysOfWeek.get(0)));
            head2.setText(shortDay(daysOfWeek.get(1)));
            head3.setText(shortDay(daysOfWeek.get(2)));
            head4.setText(shortDay(daysOfWeek.get(3)));
            head5.setText(shortDay(daysOfWeek.get(4)));
            head6.setText(shortDay(daysOfWeek.get(5)));
            head7.setText(shortDay(daysOfWeek.get(6)));
        }
        theme.setHeaderText(R.id.head1);
        theme.setHeaderText(R.id.head2);
        theme.setHeaderText(R.id.head3);
        theme.setHeaderText(R.id.head4);

        // Each placeholder view found by id gets a cell layout; the click handler reads the cell's
        // date and balance at tap time, so it always shows the month loaded then.
        for (ModelCell modelCell : listModelCell) {
            ViewGroup container = view.findViewById(modelCell.getId());
            View cell = activity.getLayoutInflater().inflate(R.layout.cell_agenda, container, false);
            modelCell.setCellView(context, container, cell);
            modelCell.getLayoutCell().setOnClickListener(v -> showDialogDetailFromCell(modelCell.getDate(), modelCell.getBalance()));
        }
    }

    private void showDialogDetailFromCell(String date, double balance) {
        // Reset for each dialog so only an edit made in this dialog triggers a reread on close.
        isCellEdited = false;
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        final ListView listDetail = customDialog.setListViewDialog(R.id.listDetail);
        final TextView textTotal = customDialog.setTotalText(R.id.textTotal);
        final Button buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        final Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        textTotal.setText(currency.format(balance));
        TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
        if (currency.isCurrencyHidden()) {
            String text = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsed.setText(text);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }
        // Building the cursor also refills listCSV and listExport, which the export button below
        // sends; the cursor stays open until the dialog closes.
        Cursor cursor = createDetailsFromCell(date);
        AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);
        listDetail.setAdapter(adapter);
        listDetail.setOnItemClickListener((parent, view, position, id) -> {
            isCellEdited = true;
            editRecords(view, adapter, id, textTotal, date);
        });

        // With no rows there is nothing to export.
        if (cursor.getCount() == 0) {
            buttonExport.setEnabled(false);
        }

        buttonExport.setOnClickListener(v -> {
            FileShare fileShare = new FileShare(context);
            String completeDate = functions.getCompleteDate(date);
            fileShare.setFileExcelAgendaDetail2(completeDate, listCSV, listExport);
        });
        // Only an edit triggers the full reread, which refreshes the grid behind the dialog.
        buttonClose.setOnClickListener(v -> {
            if (isCellEdited) {
                update();
            }
            cursor.close();
            dialog.dismiss();
        });
        // Back or a tap outside closes the dialog as its Close button does.
        dialog.setOnCancelListener(d -> buttonClose.performClick());
    }

    private Cursor createDetailsFromCell(String date) {
        // Cleared first so the export rows match only this day.
        listCSV.clear();
        listExport.clear();
        // This first cursor is always replaced below, and closed before that.
        Cursor cursor = database.getCursorWhere("table_movements", "*", database.getSqlAccounts(), "");
        if (showIncome || showExpense) {
            cursor.close();
            cursor = getCursor(date);
            if (cursor.moveToFirst()) {
                // Row numbers start at 1 and follow the cursor's order, which is by sign.
                int cont = 1;
                do {
                    String sDate = database.getString(cursor, "date");
                    String sTime = database.getString(cursor, "time");
                    String sAccount = database.getString(cursor, "account");
                    String sCategory = database.getString(cursor, "category");
                    String sSign = database.getString(cursor, "sign");
                    String sCategoryDescription = database.getString(cursor, "detail");
                    double dAmount = database.getDouble(cursor, "amount");
                    // Each record becomes one CSV row with a signed amount and one export model
                    // with income and expense split. A "-" record of 30 gives the CSV amount -30
                    // and a model with income 0 and expense 30; a "+" record of 30 gives 30, 30
                    // and 0.
                    double dIncome = sSign.equals("+") ? dAmount : 0;
                    double dExpense = sSign.equals("-") ? dAmount : 0;
                    dAmount = sSign.equals("+") ? dAmount : dAmount * -1;
                    String[] rowCSV = addRow(cont, sDate, sTime, sAccount, sCategory, dAmount, sCategoryDescription);
                    listCSV.add(rowCSV);
                    ModelExport modelExport = new ModelExport(cont, sDate, sTime, sAccount, sCategory, sCategoryDescription, dIncome, dExpense);
                    listExport.add(modelExport);
                    cont++;
                } while (cursor.moveToNext());
            }
        }
        // With both signs hidden, the day's records are not read and this query's cursor is
        // returned instead, so the dialog still has a cursor to show and later close.
        if (!showIncome && !showExpense) {
            cursor.close();
            cursor = database.getCursorWhere("table_movements", "*", "month='0'", "");
        }
        return cursor;
    }

    private Cursor getCursor(String date) {
        // The sign comes from the saved preference, which saveChanges wrote from calendarSign
        // during the last update. With "*" only accounts and date filter; a category is added only
        // when one sign is shown and a category other than all is picked.
        String sign = preferences.getString("agenda_sign", "*");
        String sql = database.getSqlAccounts() + " AND date='" + date + "'";
        if (!sign.equals("*")) {
            if (calendarCategory.equals(context.getString(R.string.all))) {
                sql += " AND sign='" + sign + "'";
            } else {
                // Single quotes are doubled so the category can't break the SQL
                sql += " AND sign='" + sign + "' AND category= '" + calendarCategory.replace("'", "''") + "'";
            }
        }
        // The query and its order are also stored under cursor_where and cursor_order, and
        // sum_where is emptied.
        preferences.edit().putString("sum_where", "").apply();
        preferences.edit().putString("cursor_where", sql).apply();
        preferences.edit().putString("cursor_order", "sign").apply();
        return database.getCursorWhere("table_movements", "*", sql, "sign");
    }

    /**
     * Column order: row number, date, time, account, category, formatted signed amount, detail.
     */
    private String[] addRow(int i, String sDate, String sTime, String sAccount, String sCategory, double dAmount, String sDescription) {
        return new String[]{
                String.valueOf(i), sDate, sTime, sAccount, sCategory, currency.format(dAmount), sDescription
        };
    }

    /**
     * One row per day of the loaded month; relies on updateCalendar having numbered the days,
     * since readDatabase creates each entry with day 0.
     */
    private void createListToExport() {
        listCSV.clear();
        listExport.clear();
        for (int i = 0; i < listModelCalendar.size(); i++) {
            ModelCalendar modelCalendar = listModelCalendar.get(i);
            ModelExport modelExport = new ModelExport(modelCalendar.getDay(), modelCalendar.getDayIncome(), modelCalendar.getDayExpense(), modelCalendar.getDayBalance());
            listExport.add(modelExport);
            listCSV.add(convertToArray(modelCalendar.getDay(), modelCalendar.getDayIncome(), modelCalendar.getDayExpense(), modelCalendar.getDayBalance()));
        }
    }

    private String[] convertToArray(int dia, double dIncome, double dExpense, double dDayBalance) {
        return new String[]{
                String.valueOf(dia), currency.format(dIncome), currency.format(dExpense), currency.format(dDayBalance)
        };
    }

    /**
     * Unlike the cell dialog, this lists every record of the date for the selected accounts,
     * without the sign and category filters, and exports straight from the open cursor.
     */
    private void showDialogDetailFromList(String date, double balance) {
        isListEdited = false;
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        final ListView listDetail = customDialog.setListViewDialog(R.id.listDetail);
        final TextView textTotal = customDialog.setTotalText(R.id.textTotal);
        final Button buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        final Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        textTotal.setText(currency.format(balance));
        String sql = database.getSqlAccounts() + " AND date='" + date + "'";
        // The row menu lists this query again after a delete.
        preferences.edit().putString("cursor_where", sql).putString("cursor_order", "").apply();
        Cursor cursor = database.getCursorWhere("table_movements", "*", sql, "");
        AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);
        listDetail.setAdapter(adapter);
        listDetail.setOnItemClickListener((parent, view, position, id) -> {
            isListEdited = true;
            editRecords(view, adapter, id, textTotal, date);
        });

        if (cursor.getCount() == 0) {
            buttonExport.setEnabled(false);
        }

        // The cursor is still open here, because only the Close button closes it.
        buttonExport.setOnClickListener(v -> {
            FileShare fileShare = new FileShare(context);
            String completeDate = functions.getCompleteDate(date);
            fileShare.setFileExcelAgendaDetail1(completeDate, cursor);
        });
        buttonClose.setOnClickListener(v -> {
            if (isListEdited) {
                update();
            }
            cursor.close();
            dialog.dismiss();
        });
        // Back or a tap outside closes the dialog as its Close button does.
        dialog.setOnCancelListener(d -> buttonClose.performClick());
    }

    private void readDatabase() {
        // month is zero-based for Calendar; today's day, month and year are read before the
        // calendar is moved to the shown month.
        Calendar calendar = Calendar.getInstance();
        int month = calendarMonth - 1;
        int year = calendarYear;
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayYear = calendar.get(Calendar.YEAR);

        //Obtenemos el primer día del mes y la cantidad de días del mes
        calendar.set(year, month, 1);
        int maximumDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first_day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, and diff shifts the cell index so the
        // first day lands in its column. Sunday start: diff 1, so a month beginning on Wednesday
        // (4) starts at cell 3, the fourth column. Monday start: diff 2, so Wednesday starts at
        // cell 2, the third column; a month beginning on Sunday gets diff -5 and starts at cell 6,
        // the last column.
        int diff;
        String weekStart = preferences.getString("week_start_day", "sunday");
        if (weekStart.equals("monday")) {
            // This does not change the DAY_OF_WEEK values read below, so the Sunday check still
            // matches real Sundays.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            diff = first_day_of_week == Calendar.SUNDAY ? -5 : 2;
        } else {
            diff = 1;
        }

        // Starts from the balance carried in before the first of the month; each filled day adds
        // its income and subtracts its expense. A carried 100 with 20 in and 5 out on day 1 gives
        // 115, which becomes the start for day 2.
        double dSaldoAnterior = getRemaining();
        int i = 1;
        for (int j = 0; j < listModelCell.size(); j++) {
            ModelCell modelCell = listModelCell.get(j);
            // Cells before the first day, and every cell after i passes maximumDays, stay cleared
            // and are later drawn as unused.
            if (j + diff >= first_day_of_week && i <= maximumDays) {
                // Dates are built as two-digit day, two-digit month and year, separated by
                // slashes, the same form the record queries match against.
                String date = functions.doubleDigit(i) + "/" + functions.doubleDigit(month + 1) + "/" + year;
                // Day sums go through getSql, which applies the category filter, while the carried
                // balance from getRemaining is summed without it.
                double dDayIncome = getSum("+", getSql(date));
                double dDayExpense = getSum("-", getSql(date));
                double dDayBalance = dSaldoAnterior + dDayIncome - dDayExpense;
                dSaldoAnterior = dDayBalance;
                // Moved to this day so that DAY_OF_WEEK below reads this day's weekday.
                calendar.set(year, month, i);
                modelCell.setCellData(date, i, dDayIncome, dDayExpense, dDayBalance);
                modelCell.setCalendarDay(true);
                // Sunday, whatever the first day of the week is set to.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    modelCell.setSunday(true);
                if (i == todayDay && month == todayMonth && year == todayYear) {
                    modelCell.setToday(true);
                }
                ModelCalendar modelCalendar = new ModelCalendar(selectedAccount, calendarCategory,
                        date, 0, month, year,
                        dDayIncome, dDayExpense, dDayBalance);
                listModelCalendar.add(modelCalendar);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                i++;
            }
        }
    }

    /**
     * Adds the net of every earlier year, then the net of each earlier month of the shown year, to
     * the initial balance. For month 3 the month loop sums months 1 and 2; for month 1 it adds
     * nothing.
     */
    private double getRemaining() {
        List<String> listYears = database.getYears("DESC");
        double dSavings = 0;
        double dSpent = 0;
        double dRemaining;
        if (listYears.size() > 0) {
            for (int i = 0; i < listYears.size(); i++) {
                int iYear = functions.strToInt(listYears.get(i));
                if (iYear < calendarYear) {
                    dSavings += getSum("+", "year='" + iYear + "'");
                    dSpent += getSum("-", "year='" + iYear + "'");
                }
            }
        }
        for (int i = 1; i <= 12; i++) {
            if (i < calendarMonth) {
                dSavings += getSum("+", "year='" + calendarYear + "'" + " AND month='" + i + "'");
                dSpent += getSum("-", "year='" + calendarYear + "'" + " AND month='" + i + "'");
            }
        }
        dRemaining = dSavings - dSpent;
        return database.getInitialBalance() + dRemaining;
    }

    private void showDialogCategories() {
        // Categories are read for the first selected account and the current sign; the picker is
        // enabled only when one sign is shown, so calendarSign is "+" or "-" whenever this can run
        // from a click.
        String account = database.getFirstSelectedAccount();
        List<ModelCategories> listCategories = database.getListRowCategories(calendarCategory, calendarSign, account, true);
        if (!listCategories.isEmpty()) {
            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            final ListView listView = customDialog.setListViewDialog(R.id.listView);
            final AdapterListCategories adapter = new AdapterListCategories(context, functions.isTablet(), listCategories);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // Picking a category keeps the sign and reloads the month with the new filter.
                calendarCategory = listCategories.get(position).getCategory();
                spinnerCategories.setText(calendarCategory);
                update();
                dialog.dismiss();
            });
        } else {
            // For the account the list was read from, not for the selection's label.
            customDialog.showDialogCreateCategories(account);
        }
    }

    /**
     * Order matters: the cells and the day list are cleared first because readDatabase only fills
     * and appends. updateCalendar must follow readDatabase to draw the new data and rebuild the
     * list adapter, and updateControls then sets the sign and visibility that saveChanges stores
     * and getCursor reads back later.
     */
    private void update() {
        layoutCalendar.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);

        for (ModelCell dbCell : listModelCell) {
            dbCell.clear();
        }

        listModelCalendar.clear();
        updateNameMonth();
        readDatabase();
        layoutCalendar.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
        updateCalendar();
        updateControls();
        saveChanges();
    }

    private String getSql(String date) {
        // With the all category only the date is matched; any other category is added with its
        // single quotes doubled.
        String sql = "date='" + date + "'";
        if (!calendarCategory.equals(context.getString(R.string.all)))
            sql += " AND category='" + calendarCategory.replace("'", "''") + "'";
        return sql;
    }

    private double getSum(String sign, String sql) {
        // Sums the amounts of one sign that match the where clause, through the database's
        // multi-currency sum.
        return database.getSumMultiCurrency(sign, sql, getClass().getSimpleName() + " (664)");
    }

    private void updateCalendar() {
        // Days get the normal style, then the Sunday and today styles on top, so today's style
        // wins when today is a Sunday. A zero income or expense shows as blank, while the balance
        // is always shown.
        for (ModelCell modelCell : listModelCell) {
            if (modelCell.isCalendarDay()) {
                modelCell.setCellNormal();
                if (modelCell.isSunday()) {
                    modelCell.setCellSunday();
                }
                if (modelCell.isToday()) {
                    modelCell.setCellToday();
                }
                //Day
                String dia = String.valueOf(modelCell.getDay());
                String sIncome = (modelCell.getIncome() > 0) ? currency.format(modelCell.getIncome()) : "";
                String sExpense = (modelCell.getExpense() > 0) ? currency.format(modelCell.getExpense()) : "";
                String sSavings = currency.format(modelCell.getBalance());
                modelCell.updateCellData(dia, sIncome, sExpense, sSavings);
            } else {
                modelCell.setCellUnused();
                modelCell.updateCellData("", "", "", "");
            }
        }
        // Days are renumbered 1, 2, 3 and so on in list order, which is day order because
        // readDatabase appends them that way.
        for (int i = 0; i < listModelCalendar.size(); i++) {
            ModelCalendar modelCalendar = listModelCalendar.get(i);
            modelCalendar.setDay(i + 1);
        }
        // A new adapter each time, so the list shows the freshly filled listModelCalendar.
        adapter = new AdapterCalendar(context, functions, currency, listModelCalendar);
        listBalance.setAdapter(adapter);
    }

    private void updateControls() {
        // Every call resets the sign to "*" and disables the category picker. The sign and the
        // picker are set again only when exactly one of income or expense is shown. The category
        // is kept here, so the chosen one stays shown; the income and expense toggles reset it.
        calendarSign = "*";

        imageIncome.setImageResource(theme.getIncomeDisabled());
        imageExpense.setImageResource(theme.getExpenseDisabled());
        spinnerCategories.setText(calendarCategory);
        spinnerCategories.setEnabled(false);

        // Grid style shows the cells, the sign toggles and the category picker; list style shows
        // the daily list and the share button instead.
        if (calendarStyle == STYLE_CALENDAR) {
            imageList.setImageResource(theme.getAgendaList());
            layoutList.setVisibility(View.INVISIBLE);
            layoutCalendar.setVisibility(View.VISIBLE);
            imageShare.setVisibility(View.GONE);
            imageIncome.setVisibility(View.VISIBLE);
            imageExpense.setVisibility(View.VISIBLE);
            spinnerCategories.setVisibility(View.VISIBLE);
        } else {
            imageList.setImageResource(theme.getAgenda());
            layoutList.setVisibility(View.VISIBLE);
            layoutCalendar.setVisibility(View.GONE);
            imageShare.setVisibility(View.VISIBLE);
            imageIncome.setVisibility(View.INVISIBLE);
            imageExpense.setVisibility(View.INVISIBLE);
            spinnerCategories.setVisibility(View.INVISIBLE);
        }
        // When both flags are false no branch matches: both icons stay disabled, the sign stays
        // "*" and the cells keep their last income and expense visibility.
        if (showIncome && showExpense) {
            imageIncome.setImageResource(theme.getIncomeEnabled());
            imageExpense.setImageResource(theme.getExpenseEnabled());
            show(View.VISIBLE, View.VISIBLE);
        } else if (showIncome) {
            calendarSign = "+";
            imageIncome.setImageResource(theme.getIncomeEnabled());
            spinnerCategories.setEnabled(true);
            show(View.VISIBLE, View.INVISIBLE);
        } else if (showExpense) {
            calendarSign = "-";
            imageExpense.setImageResource(theme.getExpenseEnabled());
            spinnerCategories.setEnabled(true);
            show(View.INVISIBLE, View.VISIBLE);
        }
    }

    /**
     * Applies to all 42 cells, unused ones included.
     */
    private void show(int incomeVisibility, int expenseVisibility) {
        for (ModelCell cell : listModelCell) {
            cell.showIncome(incomeVisibility);
            cell.showExpense(expenseVisibility);
        }
    }

    /**
     * Resolves a view id by its name at runtime, such as r2c5; getIdentifier returns 0 when no
     * such id exists.
     */
    private int getResource(String str) {
        return context.getResources().getIdentifier(str, "id", context.getPackageName());
    }

    private void updateNameMonth() {
        String name = "";
        // A month outside 1 to 12 gives an empty title.
        if (calendarMonth >= 1 && calendarMonth <= 12) {
            name = functions.getElementFromResource(calendarMonth - 1, R.array.months) + ", " + calendarYear;
        }
        Log.i(TAG, "month: " + name);
        textMonth.setText(name);
    }

    private void showDialogMonths() {
        String monthSelected = textMonth.getText().toString();
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> months = getMonths();
        final ListView listView = functions.createListToChoose(dialog, monthSelected, months);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // List position 0 is month 1; the year is kept as it is.
            calendarMonth = position + 1;
            calendarMonthName = months.get(position);
            String text = calendarMonthName + ", " + calendarYear;
            textMonth.setText(text);
            update();
            dialog.dismiss();
        });
    }

    private ArrayList<String> getMonths() {
        String[] array = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    /**
     * Moving left from month 1 gives month 12 of the year before, and moving right from month 12
     * gives month 1 of the next year.
     */
    private void go(int direction) {
        if (direction == AGENDA_GO_LEFT) {
            if (calendarMonth > 1) {
                calendarMonth--;
            } else {
                calendarMonth = 12;
                calendarYear--;
            }
            updateNameMonth();
            update();
        }
        if (direction == AGENDA_GO_RIGHT) {
            if (calendarMonth < 12) {
                calendarMonth++;
            } else {
                calendarMonth = 1;
                calendarYear++;
            }
            updateNameMonth();
            update();
        }
    }

    /**
     * Keeps the first three characters, so "Monday" becomes "Mon"; shorter names are kept whole.
     */
    private String shortDay(String str) {
        if (str.length() >= 3) {
            return str.substring(0, 3);
        }
        return str;
    }

    /**
     * The menu acts on the record with this id and writes its total into textTotal.
     */
    private void editRecords(View view, AdapterList adapter, long id, TextView textTotal, String date) {
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        menuRecords.setValues(id, "*");
        menuRecords.setTotal(textTotal);
        // After a delete the cells are read again and the total is the day's new balance.
        menuRecords.setOnDelete(() -> {
            update();
            // The day number is the first two characters of the date, so a date starting with "07"
            // reads entry 6 of listModelCalendar, which update has just rebuilt.
            textTotal.setText(currency.format(listModelCalendar.get(functions.strToInt(date.substring(0, 2)) - 1).getDayBalance()));
        });
        menuRecords.showDialog(view);
    }

    /**
     * All agenda state is written in one apply, under the same keys onCreateView reads back.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("agenda_number_month", calendarMonth);
        editor.putInt("agenda_number_year", calendarYear);
        editor.putString("agenda_name_month", calendarMonthName);
        editor.putString("agenda_sign", calendarSign);
        editor.putInt("agenda_type", calendarStyle);
        editor.putBoolean("agenda_show_expense", showExpense);
        editor.putBoolean("agenda_show_income", showIncome);
        editor.putString("agenda_category", calendarCategory);
        editor.apply();
    }
}
