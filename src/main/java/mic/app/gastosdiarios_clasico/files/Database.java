/*
 * Keeps one writable SQLite connection, opened in the constructor and used by every method until
 * closeDatabase closes the helper. The TABLES schema array drives both creation (createTables, run
 * by onCreate) and repair (verifyColumns adds missing columns, verifyDeleteOldTables drops unknown
 * tables). Reads go through small helpers that return "", 0 or an empty list when no row matches.
 * Writes go through write, which inserts when id is 0 and otherwise updates by _id. The selected
 * flags on accounts and currencies drive the totals: getInitialBalance and getSumMultiCurrency
 * walk the selected accounts and convert each one with getRate against the selected currency.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

/**
 * The app's SQLite database "database.db". Accounts, categories and movements refer to each other
 * by name. The app currency is the table_currencies row marked selected.
 */
public class Database {
    /**
     * Tag for the Log.i trace line that most public operations write.
     */
    private static final String TAG = "DATABASE";
    public static final String NAME = "database.db";
    /**
     * Table names are spliced straight into SQL text rather than bound as arguments, so they must
     * stay plain identifiers. table_records and table_automatics have no constant and are spelled
     * out both in TABLES and in writeRecord.
     */
    private static final String MOVEMENTS = "table_movements";
    private static final String ACCOUNTS = "table_accounts";
    private static final String CATEGORIES = "table_categories";
    private static final String CURRENCIES = "table_currencies";
    private static final String BUDGETS = "table_budgets";
    /**
     * Table name followed by its columns (besides _id). verifyColumns adds the ones an older
     * database lacks.
     */
    private static final String[][] TABLES = {
            {MOVEMENTS, "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "amount REAL DEFAULT 0",
                    "sign TEXT DEFAULT ''", "detail TEXT DEFAULT ''", "date TEXT DEFAULT ''",
                    "time TEXT DEFAULT ''", "date_idx TEXT DEFAULT ''", "picture TEXT DEFAULT ''",
                    "location TEXT DEFAULT ''", "confirmed INTEGER DEFAULT 1", "transfer INTEGER DEFAULT 0",
                    "iso_code TEXT DEFAULT ''", "year TEXT DEFAULT ''", "month TEXT DEFAULT ''",
                    "week TEXT DEFAULT ''", "fortnight TEXT DEFAULT ''"},
            {ACCOUNTS, "account TEXT DEFAULT ''", "detail TEXT DEFAULT ''", "initial_balance REAL DEFAULT 0",
                    "sign TEXT DEFAULT '+'", "iso_code TEXT DEFAULT ''", "rate REAL DEFAULT 1",
                    "icon TEXT DEFAULT 'cash'", "income REAL DEFAULT 0", "expense REAL DEFAULT 0",
                    "balance REAL DEFAULT 0", "negative_max REAL DEFAULT 0", "positive_max REAL DEFAULT 0",
                    "value_type INTEGER DEFAULT 1", "include_total INTEGER DEFAULT 1", "selected INTEGER DEFAULT 0"},
            {CATEGORIES, "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "icon TEXT DEFAULT 'empty_image'",
                    "sign TEXT DEFAULT ''", "selected INTEGER DEFAULT 0"},
            {CURRENCIES, "iso_code TEXT DEFAULT ''", "symbol TEXT DEFAULT ''", "name TEXT DEFAULT ''",
                    "selected INTEGER DEFAULT 0"},
            {BUDGETS, "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "budget REAL DEFAULT 0"},
            {"table_records", "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "sign TEXT DEFAULT ''",
                    "amount REAL DEFAULT 0", "detail TEXT DEFAULT ''"},
            {"table_automatics", "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "sign TEXT DEFAULT ''",
                    "amount REAL DEFAULT 0", "detail TEXT DEFAULT ''", "period TEXT DEFAULT 'monthly'",
                    "next_date TEXT DEFAULT ''"}
    };
    /**
     * ISO code, symbol and name of the currencies the app offers.
     */
    public static final String[][] CURRENCY_LIST = {
            {"USD", "$", "US Dollar"}, {"EUR", "€", "Euro"}, {"GBP", "£", "Pound Sterling"},
            {"JPY", "¥", "Yen"}, {"MXN", "$", "Mexican Peso"}, {"CAD", "$", "Canadian Dollar"},
            {"BRL", "R$", "Brazilian Real"}, {"INR", "₹", "Indian Rupee"}, {"CHF", "CHF", "Swiss Franc"},
            {"CNY", "¥", "Yuan"}, {"ARS", "$", "Argentine Peso"}, {"COP", "$", "Colombian Peso"},
            {"CLP", "$", "Chilean Peso"}, {"PEN", "S/", "Sol"}, {"UYU", "$", "Uruguayan Peso"},
            {"BOB", "Bs", "Boliviano"}, {"PYG", "₲", "Guarani"}, {"GTQ", "Q", "Quetzal"},
            {"CRC", "₡", "Costa Rican Colon"}, {"DOP", "$", "Dominican Peso"}, {"AUD", "$", "Australian Dollar"},
            {"NZD", "$", "New Zealand Dollar"}, {"RUB", "₽", "Russian Ruble"}, {"UAH", "₴", "Hryvnia"},
            {"RON", "lei", "Romanian Leu"}, {"PLN", "zł", "Zloty"}, {"SEK", "kr", "Swedish Krona"},
            {"NOK", "kr", "Norwegian Krone"}, {"DKK", "kr", "Danish Krone"}, {"KRW", "₩", "Won"},
            {"IDR", "Rp", "Rupiah"}, {"TRY", "₺", "Turkish Lira"}, {"ZAR", "R", "Rand"}
    };
    /**
     * Used for string and array resources and to build Functions and IconFactory helpers.
     */
    private final Context context;
    /**
     * Kept so that closeDatabase can close the connection that db was taken from.
     */
    private final SQLiteOpenHelper helper;
    /**
     * Assigned once, after the helper has opened the file; it is invalid once closeDatabase has
     * run.
     */
    private final SQLiteDatabase db;

    /**
     * Opening is synchronous: getWritableDatabase creates the file and runs onCreate on first use.
     * With the version fixed at 1, new columns reach existing files through verifyColumns rather
     * than onUpgrade.
     */
    public Database(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // No write-ahead log: BackupManager copies and restores the single database file.
        helper.setWriteAheadLoggingEnabled(false);
        // Must come after setWriteAheadLoggingEnabled so that the connection opens in the non-WAL
        // mode.
        db = helper.getWritableDatabase();
    }

    /**
     * IF NOT EXISTS lets an older database without version number pass through onCreate.
     */
    private static void createTables(SQLiteDatabase db) {
        // Element 0 of each TABLES row is the table name and the rest are complete column
        // definitions. For the budgets row the statement becomes "CREATE TABLE IF NOT EXISTS
        // table_budgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT DEFAULT '', category
        // TEXT DEFAULT '', budget REAL DEFAULT 0)".
        for (String[] table : TABLES) {
            List<String> columns = Arrays.asList(table).subList(1, table.length);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ", columns) + ")");
        }
    }

    /**
     * IF EXISTS makes repeated calls harmless once the table is gone.
     */
    public void cleanTablePreferences() {
        Log.i(TAG, "cleanTablePreferences()");
        db.execSQL("DROP TABLE IF EXISTS table_preferences");
    }

    /**
     * Closing the helper closes db too, so any later query through this object throws.
     */
    public void closeDatabase() {
        helper.close();
    }

    /**
     * Inserts with id 0 and does not check existAccount, so a second call adds another account
     * with the same name. Its currency comes from getISOCode, so with no selected currency
     * iso_code is "", the value updateEmptyCurrencyAccounts later fills. Positionally this passes
     * zero totals, both limits at 1000, and value_type and include_total set.
     */
    public void createAccounts(boolean selected) {
        Log.i(TAG, "createAccounts()");
        writeAccount(0, context.getString(R.string.cash), "", 0, "+", getISOCode(), 1, "cash",
                0, 0, 0, 1000, 1000, true, true, selected);
    }

    /**
     * verifyBudgets copies from table_categories, so budgets appear only for expense categories
     * that already exist.
     */
    public void createBudgets() {
        Log.i(TAG, "createBudgets()");
        verifyBudgets();
    }

    /**
     * Income categories get the icons symbol_01 onwards, expense categories follow them. Categories
     * the account already has are skipped.
     */
    public void createCategories(String account) {
        Log.i(TAG, "createCategories(): " + account);
        String[] incomes = context.getResources().getStringArray(R.array.db_categories_income);
        String[] expenses = context.getResources().getStringArray(R.array.db_categories_expense);
        // One counter spans both loops. With 3 income and 4 expense names, incomes get symbol_01
        // to symbol_03 and expenses symbol_04 to symbol_07. A skipped category still uses up its
        // number, so every name keeps its icon position.
        int icon = 1;
        for (String category : incomes) writeDefaultCategory(account, category, "+", icon++);
        for (String category : expenses) writeDefaultCategory(account, category, "-", icon++);
    }

    private void writeDefaultCategory(String account, String category, String sign, int icon) {
        // The check is per account and sign, so the same name under "+" and under "-" is written
        // twice. %02d pads small numbers (icon 7 gives "symbol_07") but does not cut large ones
        // (100 gives "symbol_100").
        if (!existCategory(category, account, sign))
            writeCategory(0, account, category, String.format(Locale.US, "symbol_%02d", icon), sign, false);
    }

    /**
     * Inserts every entry without an existISOCode check, so a repeated call duplicates rows. No
     * row is marked selected, so getISOCode returns "" until setISOCode runs.
     */
    public void createCurrencies() {
        Log.i(TAG, "createCurrencies()");
        for (String[] currency : CURRENCY_LIST) writeCurrency(0, currency[0], currency[1], currency[2]);
    }

    /**
     * A null where deletes every row of the table.
     */
    public void delete(String table, String where, String... args) {
        db.delete(table, where, args);
    }

    /**
     * queryNumEntries runs a COUNT(*) with where and its bound args, so this answers whether at
     * least one row matches.
     */
    private boolean exists(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db, table, where, args) > 0;
    }

    public boolean existAccount(String name) {
        return exists(ACCOUNTS, "account=?", name);
    }

    /**
     * excludeId lets a rename ignore the row being edited: checking account 5's own name with
     * excludeId 5 gives false when no other row has it.
     */
    public boolean existAccount(String name, int excludeId) {
        return exists(ACCOUNTS, "account=? AND _id<>?", name, String.valueOf(excludeId));
    }

    /**
     * The all-accounts label checks every account.
     */
    public boolean existCategory(String category, String account, String sign) {
        if (account.equals(context.getString(R.string.account_all)))
            return exists(CATEGORIES, "category=? AND sign=?", category, sign);
        return exists(CATEGORIES, "category=? AND account=? AND sign=?", category, account, sign);
    }

    /**
     * Same label rule as the overload above, with the edited row excluded by _id.
     */
    public boolean existCategory(String category, String account, String sign, int excludeId) {
        String id = String.valueOf(excludeId);
        if (account.equals(context.getString(R.string.account_all)))
            return exists(CATEGORIES, "category=? AND sign=? AND _id<>?", category, sign, id);
        return exists(CATEGORIES, "category=? AND account=? AND sign=? AND _id<>?", category, account, sign, id);
    }

    public boolean existISOCode(String iso) {
        return exists(CURRENCIES, "iso_code=?", iso);
    }

    public boolean existISOCode(String iso, int excludeId) {
        return exists(CURRENCIES, "iso_code=? AND _id<>?", iso, String.valueOf(excludeId));
    }

    /**
     * An unknown account yields "" from getText, and that "" is what IconFactory receives.
     */
    public int getAccountIcon(String account) {
        String icon = getText("SELECT icon FROM " + ACCOUNTS + " WHERE account=?", account);
        return new IconFactory(context).getAccountResource(icon);
    }

    /**
     * Only a stored 1 is true, so 0, 2 or any other number all give false.
     */
    public boolean getBoolean(Cursor cursor, String column) {
        return getInteger(cursor, column) == 1;
    }

    /**
     * Transfer rows get the transfer drawable without a lookup. Other rows need category, sign and
     * account to match a category row.
     */
    public int getCategoryIcon(String category, String sign, String account, boolean isTransfer) {
        if (isTransfer) return R.drawable.db_transfer;
        String icon = getText("SELECT icon FROM " + CATEGORIES + " WHERE category=? AND sign=? AND account=?",
                category, sign, account);
        return new IconFactory(context).getCategoryResource(icon);
    }

    /**
     * No arguments are bound, so the SQL must be complete. The caller owns and closes the cursor.
     */
    public Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * The empty where adds no WHERE clause, so every row of the table comes back.
     */
    public Cursor getCursorOrder(String table, String columns, String orderBy) {
        return getCursorWhere(table, columns, "", orderBy);
    }

    /**
     * args are the values of the ?s in where.
     */
    public Cursor getCursorWhere(String table, String columns, String where, String orderBy, String... args) {
        // columns goes in as a single array element, so a comma list such as "account, amount"
        // reaches the SELECT as written. The caller closes the cursor.
        return db.query(table, new String[]{columns}, where, args, null, null, orderBy);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column, so
     * the query must have selected it.
     */
    public double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * The first selected account by name, or the R.string.all label when none is selected.
     */
    public String getFirstSelectedAccount() {
        // The list is ordered by name, so "first" means alphabetically first.
        List<String> list = getListSelectedAccounts();
        return list.isEmpty() ? context.getString(R.string.all) : list.get(0);
    }

    /**
     * Gives "" when no currency is selected. When several are selected, it gives whichever row the
     * query returns first.
     */
    public String getISOCode() {
        return getText("SELECT iso_code FROM " + CURRENCIES + " WHERE selected=1");
    }

    public String getISOCodeFromAccount(String account) {
        return getText("SELECT iso_code FROM " + ACCOUNTS + " WHERE account=?", account);
    }

    /**
     * Initial balances of the selected accounts, expense accounts counted negative, converted
     * like getSumMultiCurrency.
     */
    public double getInitialBalance() {
        // Example: account A in the app currency with +100 and account B in another currency with
        // initial 50, sign "-" and rate 20, both selected. The total is 100·1 + (−50)·20 = −900.
        double total = 0;
        Cursor cursor = getSelectedAccountsCursor();
        while (cursor.moveToNext()) {
            double balance = getDouble(cursor, "initial_balance");
            if (getString(cursor, "sign").equals("-")) balance *= -1;
            // getRate reads the same cursor row and runs one getISOCode query for each account.
            total += balance * getRate(cursor);
        }
        cursor.close();
        return total;
    }

    public int getInteger(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Every account, selected or not, in name order.
     */
    public List<String> getListAccounts() {
        return getList("SELECT account FROM " + ACCOUNTS + " ORDER BY account");
    }

    /**
     * Rows keep the stored selected state. Callers pass (false, false); the flags add nothing.
     */
    public List<ModelAccounts> getListRowAccounts(boolean ignored1, boolean ignored2) {
        // Passing null makes each row keep the selected value stored in the table.
        return getListRowAccounts(null);
    }

    /**
     * currentAccount is marked selected; null keeps the stored selected state.
     */
    public List<ModelAccounts> getListRowAccounts(String currentAccount) {
        List<ModelAccounts> list = new ArrayList<>();
        IconFactory iconFactory = new IconFactory(context);
        // Columns are read by position, so the order account, icon, selected must match the
        // getString and getInt indexes below.
        Cursor cursor = db.rawQuery("SELECT account, icon, selected FROM " + ACCOUNTS + " ORDER BY account", null);
        while (cursor.moveToNext()) {
            String account = cursor.getString(0);
            // With a currentAccount, exactly the rows with that name are marked and the stored
            // flags are ignored.
            boolean selected = currentAccount == null ? cursor.getInt(2) == 1 : account.equals(currentAccount);
            list.add(new ModelAccounts(account, iconFactory.getAccountResource(cursor.getString(1)), selected));
        }
        cursor.close();
        return list;
    }

    /**
     * Categories of the sign for the account, or for the selected accounts when account is a label
     * (e.g. "all"). withAll puts an R.string.all row first when there is any category.
     */
    public List<ModelCategories> getListRowCategories(String currentCategory, String sign, String account, boolean withAll) {
        List<ModelCategories> list = new ArrayList<>();
        IconFactory iconFactory = new IconFactory(context);
        // A real account name filters by that account. Any other value falls back to the
        // selected-accounts subquery, which binds nothing, so args then holds only the sign.
        boolean isAccount = existAccount(account);
        String where = "sign=? AND " + (isAccount ? "account=?" : getSqlAccounts());
        String[] args = isAccount ? new String[]{sign, account} : new String[]{sign};
        // GROUP BY merges a category name shared by several selected accounts into one row. SQLite
        // takes the icon from one of the grouped rows.
        Cursor cursor = db.rawQuery("SELECT category, icon FROM " + CATEGORIES + " WHERE " + where +
                " GROUP BY category ORDER BY category", args);
        while (cursor.moveToNext()) {
            String category = cursor.getString(0);
            list.add(new ModelCategories(category, iconFactory.getCategoryResource(cursor.getString(1)),
                    category.equals(currentCategory)));
        }
        cursor.close();
        String all = context.getString(R.string.all);
        // The all row is inserted at index 0 after sorting and uses the empty-category drawable.
        // It is selected when currentCategory is the label itself.
        if (withAll && !list.isEmpty())
            list.add(0, new ModelCategories(all, R.drawable.category_empty, all.equals(currentCategory)));
        return list;
    }

    /**
     * Selection here comes only from selectedIso; the stored selected column is not read.
     */
    public List<ModelCurrency> getListRowCurrencies(String selectedIso) {
        List<ModelCurrency> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT iso_code, symbol FROM " + CURRENCIES + " ORDER BY iso_code", null);
        while (cursor.moveToNext()) {
            String iso = cursor.getString(0);
            list.add(new ModelCurrency(iso, cursor.getString(1), iso.equals(selectedIso)));
        }
        cursor.close();
        return list;
    }

    public List<String> getListSelectedAccounts() {
        return getList("SELECT account FROM " + ACCOUNTS + " WHERE selected=1 ORDER BY account");
    }

    /**
     * Reads only column 0 of every row. No rows gives an empty list, never null.
     */
    private List<String> getList(String sql) {
        List<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) list.add(cursor.getString(0));
        cursor.close();
        return list;
    }

    /**
     * SUM over no rows gives one row holding NULL, which the window-backed cursor reads as 0, so
     * sums of nothing come out as 0.
     */
    private double getNumber(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        double value = cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        cursor.close();
        return value;
    }

    /**
     * Amounts are converted only when several accounts are selected, from an account whose
     * currency is not the app's.
     */
    private double getRate(Cursor accounts) {
        // With one selected account the rate is always 1, even in a foreign currency. With two
        // selected, an EUR account at rate 1.1 under an app currency of USD gives 1.1. The cursor
        // must sit on a row that has iso_code and rate.
        boolean convert = accounts.getCount() > 1 && !getString(accounts, "iso_code").equals(getISOCode());
        return convert ? getDouble(accounts, "rate") : 1;
    }

    /**
     * An unknown account gives 0 from getNumber, not 1.
     */
    public double getRateFromAccount(String account) {
        return getNumber("SELECT rate FROM " + ACCOUNTS + " WHERE account=?", account);
    }

    /**
     * SELECT * so that the name-based getters can read account, sign, initial_balance, iso_code
     * and rate. No order is given.
     */
    private Cursor getSelectedAccountsCursor() {
        return db.rawQuery("SELECT * FROM " + ACCOUNTS + " WHERE selected=1", null);
    }

    /**
     * WHERE fragment of the selected accounts for tables with an account column; the subquery
     * follows later selection changes.
     */
    public String getSqlAccounts() {
        // The fragment contains no ?, so callers add no arguments for it.
        return "account IN (SELECT account FROM " + ACCOUNTS + " WHERE selected=1)";
    }

    public String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * args are the values of the ?s in where.
     */
    public double getSum(String sign, String where, String tag, String... args) {
        // Passes a null account, so every account's movements are added together at their stored
        // amounts, with no currency conversion.
        double sum = sum(sign, where, null, args);
        Log.i(TAG, "getSum() " + tag + ": " + sum);
        return sum;
    }

    /**
     * Sum over the selected accounts, each converted by its rate (see getRate). A sign other than
     * "+" or "-" (e.g. "") gives incomes minus expenses. args are the values of the ?s in where.
     */
    public double getSumMultiCurrency(String sign, String where, String tag, String... args) {
        // Each selected account is summed on its own and then scaled. Example with sign "": A (app
        // currency) has incomes 300 and expenses 100, and B at rate 0.5 has incomes 40. The total
        // is (300−100)·1 + 40·0.5 = 220.
        double total = 0;
        Cursor cursor = getSelectedAccountsCursor();
        while (cursor.moveToNext())
            total += sum(sign, where, getString(cursor, "account"), args) * getRate(cursor);
        cursor.close();
        Log.i(TAG, "getSumMultiCurrency() " + tag + ": " + total);
        return total;
    }

    /**
     * where is the callers' raw SQL with args for its ?s; "" adds no filter. account null means
     * every account.
     */
    private double sum(String sign, String where, String account, String... whereArgs) {
        // "+" or "-" filters rows to that sign and adds raw amounts. Any other sign keeps every
        // row and signs it in SQL.
        boolean oneSign = sign.equals("+") || sign.equals("-");
        List<String> args = new ArrayList<>();
        // Only rows whose sign is "-" are negated; "+", "" or any other sign counts as positive.
        String sql = "SELECT SUM(" + (oneSign ? "amount" : "CASE WHEN sign='-' THEN -amount ELSE amount END") +
                ") FROM " + MOVEMENTS + " WHERE 1=1";
        if (oneSign) {
            sql += " AND sign=?";
            args.add(sign);
        }
        if (account != null) {
            sql += " AND account=?";
            args.add(account);
        }
        // The parentheses keep an OR inside the caller's where from escaping the AND chain.
        // Arguments are bound in the order sign, account, then whereArgs, which matches the order
        // of the ?s in the SQL.
        if (!where.trim().isEmpty()) sql += " AND (" + where + ")";
        args.addAll(Arrays.asList(whereArgs));
        return getNumber(sql, args.toArray(new String[0]));
    }

    /**
     * Gives "" when no currency is selected.
     */
    public String getSymbol() {
        return getText("SELECT symbol FROM " + CURRENCIES + " WHERE selected=1");
    }

    /**
     * Two lookups, so an unknown account or an unknown currency both end in "".
     */
    public String getSymbolFromAccount(String account) {
        return getSymbolFromIsoCode(getISOCodeFromAccount(account));
    }

    public String getSymbolFromIsoCode(String iso) {
        return getText("SELECT symbol FROM " + CURRENCIES + " WHERE iso_code=?", iso);
    }

    /**
     * Returns column 0 of the first row. No row gives "".
     */
    private String getText(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }

    /**
     * Functions.getDateIdx of date and time; when a movement already has it, "-001", "-002"… is
     * appended, which still sorts right after it.
     */
    public String getUniqueDateIdx(String date, String time) {
        // Each candidate is built from base, not from the previous try. Three movements at the
        // same date and time get base, base-001 and base-002, and a deleted middle one frees its
        // suffix for reuse.
        String base = new Functions(context).getDateIdx(date, time);
        String dateIdx = base;
        for (int n = 1; exists(MOVEMENTS, "date_idx=?", dateIdx); n++)
            dateIdx = String.format(Locale.US, "%s-%03d", base, n);
        return dateIdx;
    }

    public List<String> getYears(String order) {
        // order is spliced in as text, e.g. "ASC" or "DESC". year is stored as TEXT, so the sort
        // is by string.
        return getList("SELECT DISTINCT year FROM " + MOVEMENTS + " ORDER BY year " + order);
    }

    /**
     * Moves a list's cursor to the row whose _id is id, or past its last row when none has it.
     */
    public void moveToId(Cursor cursor, int id) {
        // Linear scan from the first row. When no _id matches, the last failed moveToNext leaves
        // the cursor past the end, so isAfterLast is true.
        boolean row = cursor.moveToFirst();
        while (row && getInteger(cursor, "_id") != id) row = cursor.moveToNext();
    }

    /**
     * No selection is given, so every row is counted.
     */
    public boolean isTableEmpty(String table) {
        return DatabaseUtils.queryNumEntries(db, table) == 0;
    }

    /**
     * sqlite_master lists the schema, and the table name is bound as an argument.
     */
    public boolean isTableExists(String table) {
        return exists("sqlite_master", "type='table' AND name=?", table);
    }

    public void selectAccount(String account) {
        // Adds to the current selection without clearing it; unSelectAllAccounts first gives a
        // single selection.
        setSelected(ACCOUNTS, 1, "account=?", account);
    }

    public void selectAllAccounts() {
        // A null where with no arguments updates every row.
        setSelected(ACCOUNTS, 1, null);
    }

    public void selectCategory(int id) {
        setSelected(CATEGORIES, 1, "_id=?", String.valueOf(id));
    }

    public void unSelectAccount(String account) {
        setSelected(ACCOUNTS, 0, "account=?", account);
    }

    public void unSelectAllAccounts() {
        setSelected(ACCOUNTS, 0, null);
    }

    public void unSelectAllCurrencies() {
        setSelected(CURRENCIES, 0, null);
    }

    public void unSelectCategory(int id) {
        setSelected(CATEGORIES, 0, "_id=?", String.valueOf(id));
    }

    public void setISOCode(String iso) {
        Log.i(TAG, "setISOCode(): " + iso);
        // Does not clear the previous currency. Without unSelectAllCurrencies first, two rows can
        // be selected and getISOCode and getSymbol return whichever comes first.
        setSelected(CURRENCIES, 1, "iso_code=?", iso);
    }

    /**
     * Only the selected column changes. A where that matches nothing leaves the table unchanged
     * without error.
     */
    private void setSelected(String table, int selected, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        db.update(table, values, where, args);
    }

    /**
     * An empty where updates every row, as updateCurrencyAccounts relies on.
     */
    public void update(String table, String column, String value, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(table, values, where, args);
    }

    /**
     * Renames by name across every account and sign and gives all of them the new icon. Movements
     * and budgets that store the old name are left as they are.
     */
    public void updateCategories(String oldName, String newName, String icon) {
        ContentValues values = new ContentValues();
        values.put("category", newName);
        values.put("icon", icon);
        db.update(CATEGORIES, values, "category=?", new String[]{oldName});
    }

    /**
     * Every account gets the code; rate and the stored totals stay as they were.
     */
    public void updateCurrencyAccounts(String iso) {
        Log.i(TAG, "updateCurrencyAccounts(): " + iso);
        update(ACCOUNTS, "iso_code", iso, "");
    }

    /**
     * Only accounts left with an empty code change, so currencies already chosen are kept.
     */
    public void updateEmptyCurrencyAccounts(String iso) {
        update(ACCOUNTS, "iso_code", iso, "iso_code=''");
    }

    /**
     * Both rows of the transfer get the new detail, date, time and a new date_idx; the amount
     * changes only on the row in isoCode, so a transfer between currencies keeps the other amount.
     */
    public void updateTransfer(String amount, String detail, String date, String time, String dateIdx, String isoCode) {
        // The order matters. The amount update finds rows by the old dateIdx, and the second
        // update replaces that dateIdx, so it must come last. The new index is computed while the
        // old rows still exist, so an unchanged date and time yields a suffixed value such as
        // base-001.
        Log.i(TAG, "updateTransfer(): " + dateIdx);
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        db.update(MOVEMENTS, values, "date_idx=? AND iso_code=?", new String[]{dateIdx, isoCode});
        values = getDateValues(date);
        values.put("detail", detail);
        values.put("time", time);
        values.put("date_idx", getUniqueDateIdx(date, time));
        db.update(MOVEMENTS, values, "date_idx=?", new String[]{dateIdx});
    }

    /**
     * Shared by writeMovement and updateTransfer, so both store the year, month, week and
     * fortnight columns the same way, as decimal text.
     */
    private ContentValues getDateValues(String date) {
        Functions functions = new Functions(context);
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("year", String.valueOf(functions.getYearInteger(date)));
        values.put("month", String.valueOf(functions.getMonthInteger(date)));
        values.put("week", String.valueOf(functions.getWeekInteger(date)));
        values.put("fortnight", String.valueOf(functions.getBiweekInteger(date)));
        return values;
    }

    /**
     * Adds a zero budget for every expense category that has none.
     */
    public void verifyBudgets() {
        Log.i(TAG, "verifyBudgets()");
        // Budgets are only ever added, never removed. The NOT EXISTS test on the account and
        // category pair makes a repeated call insert nothing, and income categories never get a
        // budget.
        db.execSQL("INSERT INTO " + BUDGETS + " (account, category, budget) SELECT account, category, 0 FROM " +
                CATEGORIES + " c WHERE sign='-' AND NOT EXISTS (SELECT 1 FROM " + BUDGETS +
                " b WHERE b.account=c.account AND b.category=c.category)");
    }

    /**
     * Creates missing tables and adds the columns an older database lacks.
     */
    public void verifyColumns() {
        Log.i(TAG, "verifyColumns()");
        // Creates missing tables first, so every table exists before its columns are read.
        createTables(db);
        for (String[] table : TABLES) {
            // LIMIT 0 returns no rows, but the cursor still reports the table's column names.
            Cursor cursor = db.rawQuery("SELECT * FROM " + table[0] + " LIMIT 0", null);
            List<String> names = Arrays.asList(cursor.getColumnNames());
            cursor.close();
            for (int i = 1; i < table.length; i++) {
                // The first word of a definition is the column name: "rate REAL DEFAULT 1" gives
                // "rate". SQLite fills existing rows with the column's DEFAULT.
                if (!names.contains(table[i].split(" ")[0]))
                    db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + table[i]);
            }
        }
    }

    /**
     * Drops tables that are not in the current schema. table_preferences is left to
     * cleanTablePreferences.
     */
    public void verifyDeleteOldTables() {
        Log.i(TAG, "verifyDeleteOldTables()");
        // android_metadata is the table Android keeps for the database locale. SQLite's own
        // tables, such as sqlite_sequence from AUTOINCREMENT, are left out by the NOT LIKE filter.
        List<String> keep = new ArrayList<>(Arrays.asList("table_preferences", "android_metadata"));
        for (String[] table : TABLES) keep.add(table[0]);
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'", null);
        while (cursor.moveToNext()) {
            if (!keep.contains(cursor.getString(0))) db.execSQL("DROP TABLE " + cursor.getString(0));
        }
        cursor.close();
    }

    /**
     * Updates only the stored totals, matched by name. An unknown name changes nothing.
     */
    public void writeAccount(String account, double income, double expense, double balance) {
        ContentValues values = new ContentValues();
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        db.update(ACCOUNTS, values, "account=?", new String[]{account});
    }

    /**
     * id 0 inserts a new account; any other id overwrites every listed column of that row.
     */
    public void writeAccount(int id, String account, String detail, double initialBalance, String sign,
                             String isoCode, double rate, String icon, double income, double expense,
                             double balance, double negativeMax, double positiveMax, boolean valueType,
                             boolean includeTotal, boolean selected) {
        Log.i(TAG, "writeAccount(): " + account);
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("detail", detail);
        values.put("initial_balance", initialBalance);
        values.put("sign", sign);
        values.put("iso_code", isoCode);
        values.put("rate", rate);
        values.put("icon", icon);
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        values.put("negative_max", negativeMax);
        values.put("positive_max", positiveMax);
        // Booleans are stored as 1 or 0, which getBoolean reads back.
        values.put("value_type", valueType ? 1 : 0);
        values.put("include_total", includeTotal ? 1 : 0);
        values.put("selected", selected ? 1 : 0);
        write(ACCOUNTS, id, values);
    }

    /**
     * id 0 inserts; otherwise the row with that _id is overwritten. No duplicate check is made
     * here; existCategory is the one to use for that.
     */
    public void writeCategory(int id, String account, String category, String icon, String sign, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("icon", icon);
        values.put("sign", sign);
        values.put("selected", selected ? 1 : 0);
        write(CATEGORIES, id, values);
    }

    /**
     * Inserts without an existISOCode check when id is 0.
     */
    public void writeCurrency(int id, String isoCode, String symbol, String name) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        values.put("symbol", symbol);
        values.put("name", name);
        write(CURRENCIES, id, values);
    }

    /**
     * year, month, week and fortnight come from the date, iso_code from the account.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail,
                              String date, String time, String dateIdx, String pictureNames, String location,
                              boolean confirmed, boolean transfer) {
        // dateIdx is stored as given; getUniqueDateIdx is what makes one unique. amount arrives as
        // text, and SQLite's REAL affinity stores numeric text as a number.
        Log.i(TAG, "writeMovement(): " + id);
        ContentValues values = getDateValues(date);
        values.put("account", account);
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("time", time);
        values.put("date_idx", dateIdx);
        values.put("picture", pictureNames);
        values.put("location", location);
        values.put("confirmed", confirmed ? 1 : 0);
        values.put("transfer", transfer ? 1 : 0);
        // The account's currency is copied at write time, so later changes to that account do not
        // alter existing movements.
        values.put("iso_code", getISOCodeFromAccount(account));
        write(MOVEMENTS, id, values);
    }

    /**
     * id 0 inserts into table_records; any other id overwrites that row.
     */
    public void writeRecord(int id, String account, String category, String sign, String amount, String detail) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("sign", sign);
        values.put("amount", amount);
        values.put("detail", detail);
        write("table_records", id, values);
    }

    private void write(String table, int id, ContentValues values) {
        // An insert lets AUTOINCREMENT assign _id. A nonzero id that matches no row neither
        // updates nor inserts anything.
        if (id == 0) db.insert(table, null, values);
        else db.update(table, values, "_id=?", new String[]{String.valueOf(id)});
    }
}
