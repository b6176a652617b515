/*
 * Lists the movements for a chosen month, year, sign and category, offers a text search, and shows
 * the summed balance of the listed records. onCreateView restores month, year, order and the
 * filters flag from SharedPreferences and wires the controls; nearly every control change ends in
 * updateAdapter, which picks the balance icon, rebuilds the cursor through getCursor and starts
 * updateBalanceOnBackground. getCursor stores the list condition, the sum condition and the order
 * in preferences, and the background sum reads "sum_where" back, so getCursor must run before the
 * sum. The fields signFilter, category, month, year, nameMonth, searchMode and searchText are the
 * state these methods share.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentMovementList extends Fragment {

    private static final String TAG = "MOVEMENT_LIST";
    /**
     * A year of 0 drops the year condition in both getCursor and getWhereSum and is shown as the
     * "all" label.
     */
    private static final int ALL_YEARS = 0;
    private static final int TEXT_MEDIUM = 1;
    //Widgets
    private TextView textBalance;
    private TextView textCurrencyUsed;
    private RelativeLayout layoutSearch;
    private AdapterList adapter;
    private LinearLayout layoutToolBar;
    private EditText editSearch;
    private Button spinnerMonth;
    private Button spinnerYear;
    private Button spinnerCategories;
    private ImageButton imageOrder;
    private ImageButton imageIncome, imageExpense;
    //Variables
    private SharedPreferences preferences;
    /**
     * Months run from 1 to 12; showDialogMonths appends "all" after the month names, so with
     * twelve names that entry gives 13, which updateNameMonth maps back to the "all" label.
     */
    private int month, year;
    /**
     * signFilter is "*", "+", "-" or "transfers" as handled in getCursor; order is "ASC" or
     * "DESC"; the month condition is dropped by comparing nameMonth, not month, with the "all"
     * label.
     */
    private String category, signFilter, nameMonth, order, searchText;
    /**
     * With filters false and no search active, getCursor leaves both the list condition and the
     * sum condition as empty strings.
     */
    private boolean filters = true, searchMode = false;
    /**
     * Set while a background sum is running; a call made meanwhile is kept in isPending.
     */
    private boolean isUpdating = false;
    /**
     * Only one rerun is kept: any number of calls made during a sum lead to a single extra run.
     */
    private boolean isPending;
    //Objets
    private Database database;
    private Currency currency;
    private Theme theme;
    private InterstitialManager interstitialManager;
    private Functions functions;
    private CustomDialog customDialog;
    private Context context;
    /**
     * Latest cursor from getCursor; the adapter, the export in onResume and dialogShare all use
     * this one.
     */
    private Cursor cursor;
    /**
     * showIncome and showExpense are the toolbar toggles; when both hold the same value no sign
     * filter is applied.
     */
    private boolean showIncome = true;
    private boolean showExpense = true;
    /**
     * Written by the worker thread and read in the runnable posted back to the main thread.
     */
    private double totalBalance;

    /**
     * searchText must start non-null because getCursor calls replace on it; signFilter "*" means
     * no sign filter.
     */
    public FragmentMovementList()
    {
        searchText = "";
        signFilter = "*";
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        currency = new Currency(context);
        View viewFragment = inflater.inflate(R.layout.fragment_movement_list, container, false);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        theme = new Theme(context, viewFragment);

        preferences = functions.getSharedPreferences();
        signFilter = "*";
        category = context.getString(R.string.all);
        // Preferences are read before updateNameMonth runs, because the month name is derived from
        // month; defaults are the current month and year.
        month = preferences.getInt("list_month_number", functions.getMonthInteger(functions.getDate()));
        year = preferences.getInt("list_year_number", functions.getYearInteger(functions.getDate()));
        order = preferences.getString("list_order", "ASC");
        filters = preferences.getBoolean("filters_enabled", true);

        //set name month for the selected month
        updateNameMonth();

        //selected accounts
        TextView textView = theme.setTextView(R.id.textAccountName);
        textView.setText(functions.getSelectedAccounts(database));

        //set theme
        theme.setLayoutMain(R.id.layoutMain);
        //layoutToolBar
        layoutToolBar = viewFragment.findViewById(R.id.layoutToolBar);
        //spinnerMonth
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        //spinnerYear
        spinnerYear = theme.setSpinner(R.id.spinnerYear);
        //imageSearch
        ImageButton imageSearch = viewFragment.findViewById(R.id.imageSearch);
        //imageShare
        ImageButton imageShare = viewFragment.findViewById(R.id.imageShare);
        //imageOrder
        imageOrder = viewFragment.findViewById(R.id.imageOrder);
        //imageIncome
        imageIncome = viewFragment.findViewById(R.id.imageIncome);
        //imageExpense
        imageExpense = viewFragment.findViewById(R.id.imageExpense);
        //spinnerCategories
        spinnerCategories = theme.setSpinner(R.id.spinnerCategories);
        //layoutSearch
        layoutSearch = viewFragment.findViewById(R.id.layoutSearch);
        //editSearch
        editSearch = viewFragment.findViewById(R.id.editSearch);
        //imageCancel
        ImageView imageCancel = viewFragment.findViewById(R.id.imageCancel);

        //specific themes are set here
        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());

        imageSearch.setImageResource(theme.getSearch());
        imageShare.setImageResource(theme.getShare());

        spinnerMonth.setText(nameMonth);
        // Year 0 is shown as the "all" label instead of "0".
        spinnerYear.setText((year == ALL_YEARS) ? context.getString(R.string.all) : String.valueOf(year));
        spinnerCategories.setText(category);

        //adapter
        cursor = database.getCursor("SELECT * FROM TABLE_MOVEMENTS");
        // The adapter starts on an unfiltered cursor; the first filtered query replaces it when
        // onResume calls updateControls.
        adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_MEDIUM,true);
        ListView listView = viewFragment.findViewById(R.id.listMovements);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        //textBalance
        textBalance = theme.setTotalText(R.id.textBalance);
        //textCurrencyUsed
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);

        //message while filters are disabled
        if (!filters) customDialog.showDialog(R.string.text_empty, "The filters are disabled", R.layout.dialog_information);

        //EVENTS WIDGETS
        spinnerMonth.setOnClickListener(v -> showDialogMonths());
        // Month and year pickers save the choice and requery with an ad, through their dialogs.
        spinnerYear.setOnClickListener(v -> showDialogYears());
        imageSearch.setOnClickListener(v -> searchModeEnable(true));
        imageCancel.setOnClickListener(v -> searchModeEnable(false));
        imageShare.setOnClickListener(v -> dialogShare());
        // Changing the order goes through updateControls, which also resets the sign filter and
        // category before requerying.
        imageOrder.setOnClickListener(v -> {
            if (order.equals("ASC")) setOrder("DESC");
            else setOrder("ASC");
        });

        // Each toggle flips one flag; updateControls then derives signFilter from both flags and
        // resets the category to "all".
        imageIncome.setOnClickListener(v -> {
            showIncome = !showIncome;
            updateControls();
        });

        imageExpense.setOnClickListener(v -> {
            showExpense = !showExpense;
            updateControls();
        });

        spinnerCategories.setOnClickListener(v -> showDialogCategories());

        //editSearch
        editSearch.addTextChangedListener(new TextWatcher(){
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // afterTextChanged runs after onTextChanged, so searchText already holds the new text
            // when the list is requeried; the setText("") in searchModeEnable also reaches here.
            @Override public void afterTextChanged(Editable s) { updateAdapter(false); }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                searchText = s.toString();
            }
        });
        //listMovements
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The menu gets the adapter, the clicked row id, the current sign and the balance
            // view, so it can act on the record and update the shown total.
            MenuRecords menuRecords = new MenuRecords(context, adapter);
            menuRecords.setValues(id, signFilter);
            menuRecords.setTotal(textBalance);
            menuRecords.showDialog(view);
        });

        //interstitial ad
        interstitialManager = new InterstitialManager(context);
        // The ad is only loaded here; updateAdapter(true) shows it, which happens when a month,
        // year or category is picked.
        interstitialManager.requestNewInterstitial(R.string.id_interstitial_movement_list);

        return viewFragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the sign and category reset to "all", the first filtered query
        // is made and the choices are saved.
        updateControls();
        new SetAnalytics(context);
        // The flag is cleared before exporting so the export runs once; it uses the cursor
        // updateControls has just built.
        if (preferences.getBoolean("dropbox_continue", false)) {
            preferences.edit().putBoolean("dropbox_continue", false).apply();
            new FileShare(context).setFileExcelFromMovementList(cursor);
        }
    }

    private void showDialogMonths()
    {
        String month = spinnerMonth.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = getMonths();
        // "all" follows the month names, so for twelve months its position is 12 and month becomes
        // 13.
        list.add(context.getString(R.string.all));
        ListView listView = functions.createListToChoose(dialog, month, list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions start at 0 and months at 1, e.g. the third entry gives month 3.
            this.month = position + 1;
            nameMonth = list.get(position);
            spinnerMonth.setText(nameMonth);
            saveChanges();
            updateAdapter(true);
            dialog.dismiss();
        });
    }

    /**
     * A new ArrayList is returned because showDialogMonths appends to it; a list from
     * Arrays.asList would be fixed-size.
     */
    private ArrayList<String> getMonths() {
        // Obtiene el array de meses desde los recursos
        String[] monthsArray = getResources().getStringArray(R.array.months);
        ArrayList<String> months = new ArrayList<>();
        Collections.addAll(months, monthsArray);
        return months;
    }

    private void showDialogYears()
    {
        String year = spinnerYear.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // Years come from the database, newest first, and "all" is appended last.
        List<String> list = database.getYears("DESC");
        list.add(context.getString(R.string.all));
        ListView listView = functions.createListToChoose(dialog, year, list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String selectedYear = list.get(position);
            spinnerYear.setText(selectedYear);
            this.year = functions.strToInt(selectedYear);
            saveChanges();
            updateAdapter(true);
            dialog.dismiss();
        });
    }

    private void setOrder(String order)
    {
        this.order = order;
        updateControls();
    }

    /**
     * Rebuilds sign, icons and category from the toggles, then requeries and saves; the category
     * spinner is enabled only when exactly one of income or expense is shown.
     */
    private void updateControls()
    {
        signFilter = "*";
        imageIncome.setImageResource(theme.getIncomeDisabled());
        imageExpense.setImageResource(theme.getExpenseDisabled());
        category = context.getString(R.string.all);
        spinnerCategories.setText(category);
        spinnerCategories.setEnabled(false);

        //the user can set the signFilter only when here is only an option
        //because he can select to show Income or Expense records
        //or not select anything
        //in both cases he can choose all categories

        // also if both options are selected
        if ((showIncome && showExpense) || (!showIncome && !showExpense))
        {
            //it will choose the signFilter "*"
            imageIncome.setImageResource(theme.getIncomeEnabled());
            imageExpense.setImageResource(theme.getExpenseEnabled());
        }
        else
        {
            // Here exactly one of the two flags is true, so only one of these blocks runs and sets
            // "+" or "-".
            if (showIncome) {
                signFilter = "+";
                imageIncome.setImageResource(theme.getIncomeEnabled());
                spinnerCategories.setEnabled(true);
            }
            if (showExpense) {
                signFilter = "-";
                imageExpense.setImageResource(theme.getExpenseEnabled());
                spinnerCategories.setEnabled(true);
            }
        }
        //order
        if (order.equals("ASC")) imageOrder.setImageResource(theme.getOrder1());
        else imageOrder.setImageResource(theme.getOrder2());

        // The query runs before saving, so getCursor has already stored the new conditions when
        // the choices are written.
        updateAdapter(false);
        saveChanges();
    }

    /**
     * Writes month, year, sign, order, category and month name under their "list_" keys in one
     * apply.
     */
    private void saveChanges()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("list_name_month", nameMonth);
        editor.putInt("list_month_number", month);
        editor.putInt("list_year_number", year);
        editor.putString("list_sign", signFilter);
        editor.putString("list_order", order);
        editor.putString("list_category", category);
        editor.apply();
    }

    /**
     * The icon is chosen first, then getCursor stores "sum_where" before the background sum reads
     * it; swapping the last two steps would sum with the previous condition.
     */
    private void updateAdapter(boolean showAd)
    {
        if (showAd) interstitialManager.showInterstitial();

        switch (signFilter)
        {
            case "+":
                updateDrawable(getDrawable("income"));
                break;
            case "-":
                updateDrawable(getDrawable("expense"));
                break;
            default:
                updateDrawable(getDrawable("result"));
                break;
        }

        cursor = getCursor();
        adapter.changeCursor(cursor);
        updateBalanceOnBackground();
    }

    /**
     * Tablets get the small icon set and other devices the extra-small set; an unknown sign name
     * gets the empty icon.
     */
    private int getDrawable(String sign)
    {
        if (functions.isTablet()) {
            if (sign.equals("income")) return R.drawable.sign_small_income;
            if (sign.equals("expense")) return R.drawable.sign_small_expense;
            if (sign.equals("result")) return R.drawable.sign_small_result;
        }
        else {
            if (sign.equals("income")) return R.drawable.sign_xsmall_income;
            if (sign.equals("expense")) return R.drawable.sign_xsmall_expense;
            if (sign.equals("result")) return R.drawable.sign_xsmall_result;
        }
        return R.drawable.small_empty;
    }

    /**
     * Builds the sum condition from the year and month plus an extra condition; e.g. year Y, month
     * 3 and "transfer='1'" give "year='Y' AND month='3' AND transfer='1'", while with both dropped
     * the extra condition is returned as is.
     */
    private String getWhereSum(String sql)
    {
        String where = "year='" + year + "'";
        String month = "month='" + this.month + "'";
        String all = context.getString(R.string.all);

        if (year == ALL_YEARS) where = "";
        if (nameMonth.equals(all)) month = "";

        if (where.isEmpty() && month.isEmpty()) return sql;

        if (where.isEmpty())
        {
            if (!sql.isEmpty()) sql = month + " AND " + sql;
            else sql = month;
        }
        else if (month.isEmpty())
        {
            if (!sql.isEmpty()) sql = where + " AND " + sql;
            else sql = where;
        }
        else
        {
            String condition = (!sql.isEmpty()) ? " AND " + sql : "";

            sql = where + " AND " + month + condition;
        }
        return sql;
    }

    /**
     * sign "+" or "-" picks which records are summed; the last argument is a label made from the
     * class name.
     */
    private double getSum(String where, String sign)
    {
        if (sign.isEmpty())
            return database.getSumMultiCurrency("", where, getClass().getSimpleName() + " (457)");

        return database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (459)");
    }

    /**
     * Builds the list condition from the accounts, year, month, category, sign or search text,
     * stores it with the sum condition and order in preferences, and returns the matching
     * movements sorted by date_idx.
     */
    private Cursor getCursor()
    {
        String where = "year='" + year + "'";
        String month = " AND month='" + this.month + "'";
        String category = " AND category='" + this.category.replace("'", "''") + "'";
        String sql = "";
        String sumWhere = "";
        String and = " AND ";
        String all = context.getString(R.string.all);
        // quotes are doubled so the search text and the category stay inside the SQL literal
        String search = searchText.replace("'", "''");

        if (this.category.equals(all)) category = "";
        if (this.nameMonth.equals(all)) month = "";
        // With all years the joining " AND " is dropped too, so the accounts condition is followed
        // directly by the month and category parts, which carry their own " AND ".
        if (this.year == ALL_YEARS) {
            where = "";
            and = "";
        }

        if (searchMode)
        {
            if (searchText.isEmpty())
            {
                // An empty search selects only records whose detail equals this exact literal, for
                // both the list and the sum.
                sql = "detail='&%$#'";
                sumWhere = sql;
            }
            else
            {
                // A search ignores sign and category and matches the text anywhere in detail, e.g.
                // "tax" becomes detail LIKE '%tax%'.
                sql = database.getSqlAccounts() + and + where + month + " AND detail LIKE '%" + search + "%'";
                sumWhere = getWhereSum("detail LIKE '%" + search + "%'");
            }
        }
        else if (filters)
        {
            if (signFilter.equals("*"))
            {
                sql = database.getSqlAccounts() + and + where + month;
                sumWhere = getWhereSum("");
            }
            if (signFilter.equals("+"))
            {
                sql = database.getSqlAccounts() + and + where + month + category + " AND sign='+'";
                // The sum condition only adds the category; the sign is applied by getSum through
                // signFilter.
                sumWhere = (this.category.equals(all)) ? getWhereSum("") : getWhereSum("category='" + this.category.replace("'", "''") + "'");
            }
            if (signFilter.equals("-"))
            {
                sql = database.getSqlAccounts() + and + where + month + category + " AND sign='-'";
                sumWhere = (this.category.equals(all)) ? getWhereSum("") : getWhereSum("category='" + this.category.replace("'", "''") + "'");
            }
            if (signFilter.equals("transfers"))
            {
                sql = database.getSqlAccounts() + and + where + month + " AND transfer='1'";
                sumWhere = getWhereSum("transfer='1'");
            }
        }
        //use in sharedPreferences to Sum the Records of this Cursor
        preferences.edit().putString("sum_where", sumWhere).apply();
        preferences.edit().putString("cursor_where", sql).apply();
        preferences.edit().putString("cursor_order", "date_idx " + order).apply();

        return database.getCursorWhere("table_movements", "*", sql, "date_idx " + order);
    }

    /**
     * The text is blanked first, and a single-thread executor that ends with its task is created
     * on each call. isUpdating is set and cleared on the main thread, so one sum runs at a time; a
     * call made while it runs is kept in isPending and made once that sum is shown.
     */
    public void updateBalanceOnBackground()
    {
        // Limpia el texto inmediatamente para evitar mostrar valores antiguos
        textBalance.setText("");
        if (isUpdating) {
            isPending = true;
            return;
        }
        isUpdating = true;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The condition is read on the worker thread, so the sum uses whatever getCursor
            // stored last.
            String where = preferences.getString("sum_where", "");
            // With no sign filter the balance is income minus expense, e.g. 150 income and 40
            // expense show 110.
            if (signFilter.equals("*"))
                totalBalance = getSum(where, "+") - getSum(where, "-");
            else {
                totalBalance = getSum(where, signFilter);
            }

            // Results go back through the main looper so views and the flags are only touched on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Verifica si el fragment sigue activo antes de actualizar la UI
                if (isFragmentSafe()) {
                    textBalance.setText(currency.format(totalBalance));
                    // When the currency symbol is hidden, the ISO code is shown in a separate
                    // label instead.
                    if (currency.isCurrencyHidden()) {
                        String text = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
                        textCurrencyUsed.setText(text);
                        textCurrencyUsed.setVisibility(View.VISIBLE);
                    } else {
                        textCurrencyUsed.setVisibility(View.GONE);
                    }
                }
                // The flag is cleared on the main thread after display.
                isUpdating = false;
                // The rerun reads the newest "sum_where", so calls made during the previous sum
                // are covered by one more run.
                if (isPending && isFragmentSafe()) {
                    isPending = false;
                    updateBalanceOnBackground();
                }
            });
        });
        // shutdown lets the queued task finish and then ends the thread.
        executor.shutdown();
    }


    private boolean isFragmentSafe() {
        // The UI is updated only while the fragment is attached, not being removed and still has a
        // view.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }



    /**
     * The flag and search text are reset before setText, whose watcher requeries with them; the
     * list is queried again at the end.
     */
    private void searchModeEnable(boolean searchMode)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.searchMode = searchMode;
        searchText = "";
        // Closing the search takes back the sign the toolbar shows, before setText queries.
        if (!searchMode) signFilter = showIncome == showExpense ? "*" : showIncome ? "+" : "-";
        editSearch.setText("");
        // Without an input manager only the flag and text change; the toolbar and search bar keep
        // their visibility.
        if (imm != null)
        {
            if (searchMode) {
                // Search mode uses "*" so the balance sums income minus expense.
                signFilter = "*";
                layoutToolBar.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                editSearch.requestFocus();
            }
            else {
                layoutToolBar.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            }
        }
        updateAdapter(false);
    }

    private void dialogShare()
    {
        // Exports only when the current cursor has rows; otherwise an attention dialog is shown.
        if (cursor.getCount() > 0)
            new FileShare(context).setFileExcelFromMovementList(cursor);
        else
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
    }

    private void showDialogCategories()
    {
        String selectedAccounts = functions.getSelectedAccounts(database);
        // Categories are listed for the current category, sign and selected accounts; an empty
        // list leads to the create-categories dialog.
        List<ModelCategories> list = database.getListRowCategories(category, signFilter, selectedAccounts, true);
        if (!list.isEmpty())
        {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapter = new AdapterListCategories(context, functions.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // saveChanges is not called here, so "list_category" keeps its old value until the
                // next save.
                category = list.get(position).getCategory();
                spinnerCategories.setText(category);
                updateAdapter(true);
                dialog.dismiss();
            });
        }
        else customDialog.showDialogCreateCategories(selectedAccounts);
    }

    private void updateNameMonth()
    {
        List<String> listMonths = functions.getListFromResource(R.array.months);
        try
        {
            // Index 0 to 11 picks a month name and 12 picks "all"; any other value leaves
            // nameMonth as it was.
            int idx = month - 1;
            if (idx >= 0 && idx <= 11) nameMonth = listMonths.get(idx);
            if (idx == 12) nameMonth = context.getString(R.string.all);
        }
        catch (NumberFormatException e)
        {
            Log.i(TAG, "Error: " + e.getMessage());
            nameMonth = listMonths.get(0);
            month = 1;
        }
    }

    private void updateDrawable(int id)
    {
        // The sign icon is drawn at the end side of the balance text, with no icons on the other
        // sides.
        textBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
    }
}
