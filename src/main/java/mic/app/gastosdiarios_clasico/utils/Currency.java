/*
 * Formats amounts as text using stored preferences for decimal count, separator style, symbol or
 * ISO code, and which side they go on. When either visibility flag is on, the constructor loads
 * the selected account's symbol and ISO code from the accounts table. If those are empty,
 * getSymbol and getIsoCode fall back to a preference or to the database. Both format methods build
 * a DecimalFormat from a pattern with custom separators, and they pass the value through
 * normalizeZero first so tiny negative remainders print without a minus sign.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.files.Database;

public class Currency {
    private final Database database;
    private final SharedPreferences prefs;
    private String isoCode = "";
    private String symbol = "";
    /**
     * These flags are read once in the constructor, so a changed preference affects only new
     * instances.
     */
    private final boolean symbol_visible;
    private final boolean iso_code_visible;
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;

    public Currency(Context context) {
        database = new Database(context);
        prefs = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
        symbol_visible = prefs.getBoolean("symbol_visible", false);
        iso_code_visible = prefs.getBoolean("iso_code_visible", false);
        if (iso_code_visible || symbol_visible) {
            // Only the first row with selected=1 is used. If there is none, symbol and isoCode
            // stay empty and the getters fall back.
            Cursor c = database.getCursorWhere("table_accounts", "*", "selected=1", "");
            if (c.moveToFirst()) {
                String account = database.getString(c, "account");
                symbol = database.getSymbolFromAccount(account);
                isoCode = database.getISOCodeFromAccount(account);
                Log.i("CURRENCY_FORMAT", isoCode + " " + symbol);
            }
            // The cursor is closed whether or not a row matched.
            c.close();
        }
    }

    /**
     * Generates a string of decimal places. Ex. '00' for 1 decimal
     * Used on method "format"
     */
    private String getDecimals(int n) {
        // Appends n+1 zeros, giving "000" for 2 decimals and "00" for 0. format then caps fraction
        // digits at n with setMaximumFractionDigits, which lowers the minimum too, so 2 decimals
        // print exactly two digits.
        StringBuilder str = new StringBuilder();
        for (int i = 0; i <= n; i++) str.append("0");
        if (n == 0) str = new StringBuilder("00");
        return str.toString();
    }

    private String getSymbol() {
        // A null or empty account symbol falls back to the stored "currency_symbol", which
        // defaults to empty.
        if (symbol == null || symbol.isEmpty()) return prefs.getString("currency_symbol", "");
        else return symbol;
    }

    /**
     * Normalize values like "-0,00" to "0,00"
     */
    double normalizeZero(double value) {
        // Locale.US fixes a dot decimal so that parseDouble can read the text. For example, -0.004
        // at two decimals gives "-0.00", which equals 0, so the minus is removed and 0.0 is
        // returned.
        try {
            String to_round = String.format(Locale.US, "%." + prefs.getInt("decimals_number", 2) + "f", value);
            double parsedValue = Double.parseDouble(to_round);
            if (parsedValue == 0) value = Double.parseDouble(to_round.replace("-", ""));
        } catch (NumberFormatException ignored) {
        }
        // A nonzero rounded value returns the original unrounded input, and a parse failure also
        // leaves the input unchanged.
        return value;
    }

    /**
     * Convert floating values to a format selected for the user
     * 1: Convert final value based on separator selected by user
     * 2: Apply custom thousands custom decimal separators
     * 3: Add decimals to final values
     */
    public String format(double value) {
        int n_decimals = prefs.getInt("decimals_number", 2);
        int separator_format = prefs.getInt("currency_format", 0);
        int currency_symbol_gravity = prefs.getInt("currency_gravity", GRAVITY_LEFT);
        String local_currency_symbol = getSymbol();
        String local_iso_code = getIsoCode();
        // Get currency format
        // Patterns with ¤ group with the monetary separator, which only the locale sets.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(separator_format == 1 ? Locale.GERMANY : Locale.US);
        // Format 1 uses a comma decimal and dot grouping, so 1234.5 at two decimals prints
        // "1.234,50"; any other value gives "1,234.50".
        char decimal_char = '.';
        char group_char = ',';
        if (separator_format == 1) {
            decimal_char = ',';
            group_char = '.';
        }
        String pattern = "#,##0." + getDecimals(n_decimals);
        // The ¤ placeholder is filled with the account or preference symbol, before or after the
        // number depending on currency_gravity.
        if (symbol_visible) {
            symbols.setCurrencySymbol(local_currency_symbol);
            if (currency_symbol_gravity == GRAVITY_LEFT) pattern = "¤ #,##0." + getDecimals(n_decimals);
            else pattern = "#,##0." + getDecimals(n_decimals) + " ¤";
        }
        symbols.setGroupingSeparator(group_char);
        symbols.setDecimalSeparator(decimal_char);
        symbols.setMonetaryDecimalSeparator(decimal_char);
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        decimalFormat.setMaximumFractionDigits(n_decimals);
        double to_format = normalizeZero(value);
        String formatted = decimalFormat.format(to_format);
        // The ISO code is added alongside any symbol, on the side given by currency_gravity.
        if (iso_code_visible) {
            if (currency_symbol_gravity == GRAVITY_RIGHT) formatted = decimalFormat.format(to_format) + " " + local_iso_code;
            else formatted = local_iso_code + " " + decimalFormat.format(to_format);
        }
        return formatted;
    }

    public String getIsoCode() {
        // With no account code loaded, the code comes from the database.
        if (isoCode == null || isoCode.isEmpty()) return database.getISOCode();
        else return isoCode;
    }

    /**
     * Limit the number of decimals
     */
    public String roundDouble(double value) {
        //noinspection SwitchIntDef
        String pattern = switch (prefs.getInt("decimals_number", 2)) {
            // Patterns made of # drop trailing zeros and have no grouping, so 2.50 prints "2.5"
            // and 3.14159 at two decimals prints "3.14". Any setting outside 3 to 6 uses two
            // places.
            case 3 -> "#.###";
            case 4 -> "#.####";
            case 5 -> "#.#####";
            case 6 -> "#.######";
            default -> "#.##";
        };
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Only the decimal separator is fixed here; the other symbols come from the default
        // locale.
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        return decimalFormat.format(value);
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
        // The symbol is looked up from the new code so the two stay consistent.
        String symbol = database.getSymbolFromIsoCode(isoCode);
        setSymbol(symbol);
    }

    /**
     * Formats with an explicit currency. The given ISO code is always attached whatever
     * iso_code_visible says, while the symbol appears only when symbol_visible is set.
     */
    public String format(double value, String isoCode, String symbol) {
        int n_decimals = prefs.getInt("decimals_number", 2);
        int separator_format = prefs.getInt("currency_format", 0);
        int currency_symbol_gravity = prefs.getInt("currency_gravity", GRAVITY_LEFT);
        // Get currency format
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(separator_format == 1 ? Locale.GERMANY : Locale.US);
        char decimal_char = '.';
        char group_char = ',';
        if (separator_format == 1) {
            decimal_char = ',';
            group_char = '.';
        }
        String pattern = "#,##0." + getDecimals(n_decimals);
        if (symbol_visible) {
            symbols.setCurrencySymbol(symbol);
            if (currency_symbol_gravity == GRAVITY_LEFT) pattern = "¤ #,##0." + getDecimals(n_decimals);
            else pattern = "#,##0." + getDecimals(n_decimals) + " ¤";
        }
        symbols.setGroupingSeparator(group_char);
        symbols.setDecimalSeparator(decimal_char);
        symbols.setMonetaryDecimalSeparator(decimal_char);
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        decimalFormat.setMaximumFractionDigits(n_decimals);
        double to_format = normalizeZero(value);
        String formatted;
        if (currency_symbol_gravity == GRAVITY_RIGHT)
            formatted = decimalFormat.format(to_format) + " " + isoCode;
        else formatted = isoCode + " " + decimalFormat.format(to_format);
        return formatted;
    }

    /**
     * Check if the currency symbol must be used
     */
    public boolean isCurrencyHidden() {
        // Returns true only when both flags are off, and BalanceView then shows the ISO code on
        // its own line.
        return !iso_code_visible && !symbol_visible;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
