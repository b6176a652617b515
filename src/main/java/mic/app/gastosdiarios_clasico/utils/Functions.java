/*
 * Wraps one Context, and every setting goes through getSharedPreferences, so all methods share the
 * same "store_values" file. Date helpers parse stored text through splitDate, then build week,
 * fortnight and display forms from the day, month and year. Time helpers parse through splitTime
 * and rebuild the stored 12-hour form with getTime12. Number helpers accept a comma or a point as
 * the decimal mark and return 0 or the input, without throwing, on text that is not a number.
 * Package helpers ask the PackageManager and turn a missing package into null.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;

/**
 * Shared helpers: preferences, dates ("dd/MM/yyyy" stored, shown per "date_format"), times
 * ("hh:mm am" stored, shown per "time_format"), week and fortnight numbers, amounts, device and
 * package facts.
 */
public class Functions {
    private static final String TAG = "FUNCTIONS";
    private static final String PACKAGE_LICENSE = "mic.app.gastosdiarios_licencia";
    private static final String URL_FAQ = "https://app-vendor.example/faq/";
    private static final String URL_MANUAL = "https://app-vendor.example/manual/";
    /**
     * Stored values of "account_selection"; the value read when nothing is stored is 1.
     */
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * The string ids whose texts in the current language getListStrings returns, in this order.
     */
    private static final int[] TRANSLATABLE_STRINGS = {R.string.app_name, R.string.title_add_income,
            R.string.title_add_expense, R.string.title_movement_list, R.string.title_report_by_date,
            R.string.title_report_by_category, R.string.title_agenda, R.string.title_budgets,
            R.string.title_accounts, R.string.title_frequent_records, R.string.title_settings,
            R.string.title_help, R.string.title_contact, R.string.income, R.string.expense,
            R.string.transfer, R.string.cash, R.string.remainings, R.string.account_all};
    private final Context context;

    public Functions(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        // Every call opens the same private "store_values" file; Android hands back one shared
        // instance per file name.
        return context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    public void toast(int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTabletLandscape() {
        return isTablet() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isScreenPRO() {
        return getSharedPreferences().getBoolean("screen_pro", false);
    }

    public void setScreenPRO(boolean screenPro) {
        Log.i(TAG, "setScreenPRO(): " + screenPro);
        getSharedPreferences().edit().putBoolean("screen_pro", screenPro).apply();
    }

    /**
     * With the preference true (the default) transfers count; false gives the clause that leaves
     * them out, to be appended after a space to a WHERE text.
     */
    public String getSqlTransfer(String key) {
        // E.g. with the preference false, a caller's "WHERE x=1" plus a space and this clause
        // gives "WHERE x=1 AND transfer='0'".
        return getSharedPreferences().getBoolean(key, true) ? "" : "AND transfer='0'";
    }

    // PACKAGES

    /**
     * The package's info, or null when it is not installed.
     */
    private PackageInfo getPackageInfo(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppVersion() {
        return getPackageInfo(context.getPackageName()).versionName;
    }

    public String getAppNameAndVersion() {
        return context.getString(R.string.app_name) + " " + getAppVersion();
    }

    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    }

    public String getPackageLicense() {
        return "details?id=" + PACKAGE_LICENSE;
    }

    public boolean existPackageLicence() {
        return getPackageInfo(PACKAGE_LICENSE) != null;
    }

    /**
     * True when the licence app is installed with exactly this version name.
     */
    public boolean licenseVersion(String versionName) {
        PackageInfo info = getPackageInfo(PACKAGE_LICENSE);
        // A missing licence app, or one with another version name, gives false.
        return info != null && versionName.equals(info.versionName);
    }

    public String getDeviceInfo() {
        return "App: " + getAppNameAndVersion() + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nLanguage: " + Locale.getDefault();
    }

    public void openFAQ() {
        openLink(URL_FAQ);
    }

    public void openManual() {
        openLink(URL_MANUAL);
    }

    private void openLink(String url) {
        Log.i(TAG, "openLink(): " + url);
        // If no installed app can open the link, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // LISTS AND VIEWS

    /**
     * Fills the listView of the dialog just built from dialog_listview, marks and shows the
     * selected item.
     */
    public ListView createListToChoose(Dialog dialog, String selected, List<String> items) {
        ListView listView = dialog.findViewById(R.id.listView);
        List<ModelSimpleText> list = new ArrayList<>();
        // Every item equal to selected is marked, so duplicates of the selected text are all
        // checked.
        for (String item : items) list.add(new ModelSimpleText(item, item.equals(selected)));
        listView.setAdapter(new AdapterSimpleText(context, list));
        // Scrolls to the selected item; when it is not in the list, indexOf gives -1 and the list
        // starts at the top.
        listView.setSelection(Math.max(items.indexOf(selected), 0));
        return listView;
    }

    /**
     * Edit and delete at 0 and 1, and details at 2 when asked. Callers append their own actions.
     */
    public List<ModelImageText> getListActions(boolean withDetails) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        if (withDetails) list.add(new ModelImageText(R.drawable.option_details, R.string.action_details));
        return list;
    }

    /**
     * The accounts, then a row for several accounts (size - 2) and one for all (size - 1). The
     * two last rows are marked after the stored account selection.
     */
    public List<ModelAccounts> getListRowAccounts(Database database) {
        // The default 1 matches neither SELECTION_MULTIPLE nor SELECTION_ALL_ACCOUNTS, so neither
        // extra row is marked.
        int selection = getSharedPreferences().getInt("account_selection", 1);
        // The two rows are appended to the list the database returns, so that list has to be
        // modifiable.
        List<ModelAccounts> list = database.getListRowAccounts(false, false);
        list.add(new ModelAccounts(context.getString(R.string.accounts_multiple), R.drawable.acc_cards, selection == SELECTION_MULTIPLE));
        list.add(new ModelAccounts(context.getString(R.string.account_all), R.drawable.acc_cards, selection == SELECTION_ALL_ACCOUNTS));
        return list;
    }

    /**
     * "All accounts" when all are selected, otherwise the selected names joined by commas.
     */
    public String getSelectedAccounts(Database database) {
        if (getSharedPreferences().getInt("account_selection", 1) == SELECTION_ALL_ACCOUNTS) {
            return context.getString(R.string.account_all);
        }
        // Any other selection, including the default 1 and multiple, joins the database's selected
        // names, e.g. "Cash, Bank".
        return TextUtils.join(", ", database.getListSelectedAccounts());
    }

    public int getMaxLength() {
        return isTablet() ? 40 : 20;
    }

    public List<String> getListFromResource(int arrayRes) {
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add or
        // remove items.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    public String getElementFromResource(int index, int arrayRes) {
        return context.getResources().getStringArray(arrayRes)[index];
    }

    public List<String> getListStrings() {
        List<String> list = new ArrayList<>();
        for (int id : TRANSLATABLE_STRINGS) list.add(context.getString(id));
        return list;
    }

    public List<String> stringToList(String text) {
        List<String> list = new ArrayList<>();
        // Splits on commas, trims each item and drops empty ones, e.g. " a, ,b," gives [a, b].
        for (String item : text.split(",")) if (!item.trim().isEmpty()) list.add(item.trim());
        return list;
    }

    public long getAnimationDelay() {
        // The expected length in milliseconds of R.anim.delete, start offset included.
        return AnimationUtils.loadAnimation(context, R.anim.delete).computeDurationHint();
    }

    public TextWatcher getWatcher(EditText editText, Button button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads editText rather than s, and treats text made only of spaces as empty, so
                // the button is disabled while the text is blank.
                button.setEnabled(!editText.getText().toString().trim().isEmpty());
            }
        };
    }

    // NUMBERS

    public String doubleDigit(int number) {
        // Locale.US keeps ASCII digits, e.g. 7 gives "07" while 123 stays "123".
        return String.format(Locale.US, "%02d", number);
    }

    public int strToInt(String text) {
        try {
            // Unparsable text gives 0, which callers cannot tell from a real zero.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double strToDouble(String text) {
        try {
            // The comma becomes a point first, e.g. "12,5" gives 12.5; text that still fails gives
            // 0.
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String roundDouble(double value) {
        // Rounds half up to two places and drops trailing zeros, e.g. 2.345 gives "2.35" and 2.50
        // gives "2.5"; stripTrailingZeros turns 100 into 1E+2, but toPlainString shows it as
        // "100".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * An amount is valid when it is a plain decimal number, with a point or a comma.
     */
    public boolean isNotValidDouble(String amount) {
        try {
            // BigDecimal accepts a sign and an exponent, so "-5" and "1e3" are valid, while
            // "1,000.5" becomes "1.000.5" and fails.
            new BigDecimal(amount.trim().replace(',', '.'));
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * The amount as stored: a decimal point and no exponent. Text that is no number is returned
     * as it is.
     */
    public String getFormattedValue(String amount) {
        try {
            // E.g. "1,5" gives "1.5" and "1e3" gives "1000".
            return new BigDecimal(amount.trim().replace(',', '.')).toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public String trimEnd(String text) {
        // Removes trailing whitespace only; leading spaces stay.
        return text.replaceAll("\\s+$", "");
    }

    // DATES

    private int[] splitDate(String date) {
        String[] parts = date.split("/");
        // Needs three slash-separated parts; fewer throws ArrayIndexOutOfBoundsException, and a
        // part that is not a number becomes 0.
        return new int[]{strToInt(parts[0]), strToInt(parts[1]), strToInt(parts[2])};
    }

    private Calendar getCalendar(String date) {
        int[] dmy = splitDate(date);
        // Calendar months count from 0, hence month - 1.
        return new GregorianCalendar(dmy[2], dmy[1] - 1, dmy[0]);
    }

    public String getDate() {
        Calendar calendar = Calendar.getInstance();
        return doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + doubleDigit(calendar.get(Calendar.MONTH) + 1)
                + "/" + calendar.get(Calendar.YEAR);
    }

    public int getYearInteger(String date) {
        return splitDate(date)[2];
    }

    public int getMonthInteger(String date) {
        return splitDate(date)[1];
    }

    public String getMonthName(String date) {
        // The months array is indexed from 0, so month 1 reads its first entry.
        return getElementFromResource(getMonthInteger(date) - 1, R.array.months);
    }

    public String getDateToDisplay(String date) {
        int[] dmy = splitDate(date);
        String day = doubleDigit(dmy[0]);
        String month = doubleDigit(dmy[1]);
        // Any other stored format, including the default, shows the day first.
        switch (getSharedPreferences().getString("date_format", "dd/mm/yyyy")) {
            case "mm/dd/yyyy":
                return month + "/" + day + "/" + dmy[2];
            case "yyyy/mm/dd":
                return dmy[2] + "/" + month + "/" + day;
            default:
                return day + "/" + month + "/" + dmy[2];
        }
    }

    public String getCompleteDate(String date) {
        // The full date in the device's default locale, whatever date_format holds.
        return DateFormat.getDateInstance(DateFormat.FULL).format(getCalendar(date).getTime());
    }

    /**
     * Day and month in the order of "date_format", without the year.
     */
    private String getShortDate(int day, int month) {
        // Any format not starting with "dd" puts the month first, so "yyyy/mm/dd" also shows
        // month/day.
        boolean monthFirst = !getSharedPreferences().getString("date_format", "dd/mm/yyyy").startsWith("dd");
        return monthFirst ? doubleDigit(month) + "/" + doubleDigit(day) : doubleDigit(day) + "/" + doubleDigit(month);
    }

    /**
     * Days from the start of the week ("week_start_day") to the 1st of January.
     */
    private int getWeekOffset(int year) {
        int dayOfWeek = new GregorianCalendar(year, Calendar.JANUARY, 1).get(Calendar.DAY_OF_WEEK);
        boolean monday = getSharedPreferences().getString("week_start_day", "sunday").equals("monday");
        // Calendar counts Sunday as 1 through Saturday as 7; e.g. 1 January on a Wednesday (4) is
        // 3 days after Sunday, or (4 + 5) % 7 = 2 days after Monday.
        return monday ? (dayOfWeek + 5) % 7 : dayOfWeek - 1;
    }

    /**
     * Week 1 holds the 1st of January and weeks start on "week_start_day", so the first and the
     * last week of a year can be short. A week never passes into another year.
     */
    public int getWeekInteger(String date) {
        int dayOfYear = getCalendar(date).get(Calendar.DAY_OF_YEAR);
        // E.g. weeks from Monday, with 1 January a Wednesday and so offset 2: day 6 gives (5 + 2)
        // / 7 + 1 = 2, since Monday 6 January opens week 2, while day 5 gives (4 + 2) / 7 + 1 = 1.
        return (dayOfYear - 1 + getWeekOffset(getYearInteger(date))) / 7 + 1;
    }

    /**
     * First and last day of the week, e.g. "05/01 - 11/01".
     */
    public String getWeekPeriod(int week, int year) {
        Calendar calendar = new GregorianCalendar(year, Calendar.JANUARY, 1);
        int daysInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        // The week's first day as a day of the year is 0 or less for a short week 1, hence the
        // clamp to 1; e.g. offset 2 gives week 1 from day -1, shown from day 1, and week 2 from
        // day 6.
        int first = (week - 1) * 7 - getWeekOffset(year) + 1;
        calendar.set(Calendar.DAY_OF_YEAR, Math.max(first, 1));
        String start = getShortDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1);
        // The end is clamped to the year's last day, so the final week stops at 31 December.
        calendar.set(Calendar.DAY_OF_YEAR, Math.min(first + 6, daysInYear));
        return start + " - " + getShortDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1);
    }

    public String getWeekPeriod(String date) {
        return getWeekPeriod(getWeekInteger(date), getYearInteger(date));
    }

    public List<String> getWeekList(int year) {
        List<String> list = new ArrayList<>();
        // The week holding 31 December is the last, so the list has 53 entries, or 54 in a leap
        // year whose offset is 6.
        int weeks = getWeekInteger("31/12/" + year);
        for (int week = 1; week <= weeks; week++) list.add(getWeekPeriod(week, year));
        return list;
    }

    /**
     * Two fortnights a month: days 1-15 and 16 to the end, numbered 1 to 24 in the year.
     */
    public int getBiweekInteger(String date) {
        int[] dmy = splitDate(date);
        // E.g. day 15 of March gives (3 - 1) * 2 + 1 = 5, and day 16 gives 6.
        return (dmy[1] - 1) * 2 + (dmy[0] <= 15 ? 1 : 2);
    }

    public List<String> getBiweekList(int year) {
        List<String> list = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            // The month's last day comes from the calendar, so February ends on 28 or 29 depending
            // on the year.
            int lastDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            list.add(getShortDate(1, month) + " - " + getShortDate(15, month));
            list.add(getShortDate(16, month) + " - " + getShortDate(lastDay, month));
        }
        return list;
    }

    // TIMES

    /**
     * Hour (0-23) and minutes of "hh:mm am", "HH:mm hrs" or "HH:mm:ss" text.
     */
    private int[] splitTime(String time) {
        // The hour comes from characters 0-1 and the minutes from 3-4, so times have to be
        // zero-padded, e.g. "07:05 pm" gives 19 and 5; text shorter than five characters throws.
        int hour = strToInt(time.substring(0, 2));
        if (time.contains("pm") && hour != 12) hour += 12;
        // 12 am is midnight and becomes hour 0, while 12 pm stays 12.
        if (time.contains("am") && hour == 12) hour = 0;
        return new int[]{hour, strToInt(time.substring(3, 5))};
    }

    private String getTime12(int hour, int minute) {
        // Hours 0 and 12 show as 12, e.g. 0:05 gives "12:05 am" and 13:40 gives "01:40 pm".
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return doubleDigit(hour12) + ":" + doubleDigit(minute) + (hour < 12 ? " am" : " pm");
    }

    public String getHrs() {
        return "hrs";
    }

    public String getTime() {
        Calendar calendar = Calendar.getInstance();
        return getTime12(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Shown time (either format) to the stored "hh:mm am" form.
     */
    public String getTimeApp(String time) {
        int[] hm = splitTime(time);
        return getTime12(hm[0], hm[1]);
    }

    public String getTimeToDisplay(String time) {
        // The default "12:00 pm" selects the 12-hour form; any other stored value gives 24 hours
        // with the "hrs" suffix, e.g. "19:05 hrs".
        if (getSharedPreferences().getString("time_format", "12:00 pm").equals("12:00 pm")) {
            return getTimeApp(time);
        }
        int[] hm = splitTime(time);
        return doubleDigit(hm[0]) + ":" + doubleDigit(hm[1]) + " " + getHrs();
    }

    /**
     * Sortable "yyyyMMddHHmmss" text of a stored date and a time in any of the formats; a time
     * without seconds gives "00".
     */
    public String getDateIdx(String date, String time) {
        int[] dmy = splitDate(date);
        int[] hm = splitTime(time);
        // Seconds are taken only when a colon sits at index 5, as in "HH:mm:ss", so "07:05 pm"
        // gives "00".
        String seconds = time.length() >= 8 && time.charAt(5) == ':' ? time.substring(6, 8) : "00";
        // E.g. day 5, month 3 with "07:05 pm" gives the year followed by "0305190500".
        return dmy[2] + doubleDigit(dmy[1]) + doubleDigit(dmy[0]) + doubleDigit(hm[0]) + doubleDigit(hm[1]) + seconds;
    }
}
