/*
 * Exercises the main activity's start and home screen: database seeding and upgrade, the mandatory
 * currency dialog, navigation to each section and back, account selection, the balance panels,
 * screen mode, licence-app checks, and preferences such as language, list month and the home
 * widget. Each test first sets state through SharedPreferences, the Database class, raw SQLite or
 * Robolectric shadows, then calls TestApp.start so the activity reads it, and asserts on view
 * texts, preferences or row counts. BillingService is reset before every test so no purchase
 * carries over. twoAccounts supplies the shared two-currency data set whose sums the balance tests
 * trace.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.TestApp.*;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.stream.Collectors;

import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.*;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.widgets.WidgetProvider;
import standin.billing.BillingService;

/**
 * Start and home screen: seeding, currency choice, sections, accounts, balance and modes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Application context shared by Functions, Database and resource lookups; JUnit builds a new
     * test instance per test, so these fields are fresh each time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Functions functions = new Functions(context);
    private final SharedPreferences preferences = functions.getSharedPreferences();

    @Before
    public void setUp() {
        // Each test starts with no purchase unless it sets one itself.
        BillingService.clear();
    }

    /**
     * After a first start: Cash (USD) with incomes 100 this month and 20 last year and an expense
     * of 30; Bank (EUR, rate 2) with an income of 50 and an expense of 80 this month.
     */
    private Database twoAccounts() {
        // One start first, so Cash and the seeded tables exist before Bank and the movements are
        // added.
        TestApp.start();
        Database database = new Database(context);
        // Bank uses EUR with rate 2 and is written unselected; in the all-accounts sums its
        // amounts count doubled, so its 50 income counts as 100 and its 80 expense as 160.
        database.writeAccount(0, "Bank", "", 0, "+", "EUR", 2, "bank", 0, 0, 0, 0, 0, true, true, false);
        String today = functions.getDate();
        // 15 June of the previous year, built from today's year, so it always lies before the
        // current month.
        String lastYear = "15/06/" + (functions.getYearInteger(today) - 1);
        movement("Cash", "Salary", "100", "+", "", today, false);
        movement("Cash", "Salary", "20", "+", "", lastYear, false);
        movement("Cash", "Salary", "30", "-", "", today, false);
        movement("Bank", "Salary", "50", "+", "", today, false);
        movement("Bank", "Salary", "80", "-", "", today, false);
        return database;
    }

    @Test
    public void firstRunSeedsTablesOnce() {
        // Expected counts come from the category resource arrays, so the test follows whatever
        // lists the resources hold.
        String[] incomes = context.getResources().getStringArray(R.array.db_categories_income);
        String[] expenses = context.getResources().getStringArray(R.array.db_categories_expense);
        // Two starts; the second must find the same counts, so seeding must not repeat on a
        // database that already holds data.
        for (int run = 0; run < 2; run++) {
            TestApp.start();
            assertEquals(incomes.length + expenses.length, count("table_categories WHERE account='Cash'"));
            assertEquals(incomes.length, count("table_categories WHERE sign='+'"));
            assertEquals(1, count("table_categories WHERE icon='symbol_01' AND category='" + incomes[0] + "'"));
            // One budget row per expense category.
            assertEquals(expenses.length, count("table_budgets"));
            assertEquals(Database.CURRENCY_LIST.length, count("table_currencies"));
            assertEquals(1, count("table_accounts WHERE account='Cash' AND selected=1 AND iso_code='USD'"));
            assertEquals(1, count("table_accounts"));
            assertEquals("USD", new Database(context).getISOCode());
        }
    }

    @Test
    public void olderDatabaseIsBroughtToTheSchema() {
        // Builds an older database file before any start: categories without an icon column, plus
        // table_preferences and table_old, which the start must drop.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database.db"), null);
        old.execSQL("CREATE TABLE table_categories (_id INTEGER PRIMARY KEY, account TEXT, category TEXT, sign TEXT)");
        old.execSQL("INSERT INTO table_categories (account, category, sign) VALUES ('Cash', 'Food', '-')");
        old.execSQL("CREATE TABLE table_preferences (_id INTEGER PRIMARY KEY, name TEXT)");
        old.execSQL("CREATE TABLE table_old (_id INTEGER PRIMARY KEY)");
        old.close();
        functions.setScreenPRO(true);
        TestApp.start();
        Database database = new Database(context);
        assertFalse(database.isTableExists("table_old"));
        assertFalse(database.isTableExists("table_preferences"));
        // The kept Food row gains the empty_image icon and a budget row of 0.
        assertEquals(1, count("table_categories WHERE icon='empty_image'"));
        assertEquals(1, count("table_budgets WHERE category='Food' AND budget=0"));
        // Accounts are recreated unselected when the categories are kept (the PRO screen keeps them so).
        assertEquals(1, count("table_accounts WHERE account='Cash' AND selected=0"));
    }

    @Test
    public void currencyDialogIsMandatory() {
        // With no currency selected and Bank's iso_code emptied, the start shows the currency
        // dialog.
        Database database = twoAccounts();
        database.unSelectAllCurrencies();
        database.update("table_accounts", "iso_code", "", "account='Bank'");
        TestApp.start();
        Dialog verify = dialog();
        TextView spinner = verify.findViewById(R.id.spinnerCurrency);
        // OK with nothing chosen is refused with currency_message and the dialog stays open.
        click(verify.findViewById(R.id.buttonOk));
        assertEquals(context.getString(R.string.currency_message), text(dialogView(R.id.textLine1)));
        assertTrue(verify.isShowing());
        click(spinner);
        // Index of EUR in getListRowCurrencies(""), used as the spinner position; the loop assumes
        // EUR is present, otherwise get throws.
        int eur = 0;
        while (!database.getListRowCurrencies("").get(eur).getIsoCode().equals("EUR")) eur++;
        pick(eur);
        assertEquals("EUR", spinner.getText().toString());
        click(verify.findViewById(R.id.buttonOk));
        assertFalse(verify.isShowing());
        // The choice becomes the main ISO code and fills Bank's emptied code, while Cash keeps
        // USD.
        assertEquals("EUR", database.getISOCode());
        assertEquals("EUR", database.getISOCodeFromAccount("Bank"));
        assertEquals("USD", database.getISOCodeFromAccount("Cash"));
    }

    @Test
    public void sectionButtonsOpenTheirScreens() {
        // The licence lets the gated sections (agenda, category report, budgets, account balances)
        // open instead of showing the licence dialog.
        BillingService.setPurchased("pro_license");
        ActivityMain activity = TestApp.start();
        // The three arrays run in parallel: button i must open screens[i] titled titles[i]; income
        // and expenses share FragmentAddRecord.
        int[] buttons = {R.id.buttonAddIncome, R.id.buttonAddExpenses, R.id.buttonMovementList,
                R.id.buttonReportsByDate, R.id.buttonReportsByCategory, R.id.buttonAgenda, R.id.buttonBudgets,
                R.id.buttonAccountBalances, R.id.buttonFrequentRecords, R.id.buttonSettings};
        Class<?>[] screens = {FragmentAddRecord.class, FragmentAddRecord.class, FragmentMovementList.class,
                FragmentReportByDate.class, FragmentReportByCategory.class, FragmentAgenda.class,
                FragmentBudgets.class, FragmentAccounts.class, FragmentFrequentRecords.class, FragmentSettings.class};
        int[] titles = {R.string.title_add_income, R.string.title_add_expense, R.string.title_movement_list,
                R.string.title_report_by_date, R.string.title_report_by_category, R.string.title_agenda,
                R.string.title_budgets, R.string.title_accounts, R.string.title_frequent_records, R.string.title_settings};
        for (int i = 0; i < buttons.length; i++) {
            click(activity.findViewById(buttons[i]));
            assertEquals(screens[i], section(activity).getClass());
            assertEquals(context.getString(titles[i]), text(activity.findViewById(R.id.textTitle)));
            // Even indexes leave by back and odd ones by the app icon, so both routes are covered;
            // either way FragmentHome must be the only fragment left.
            if (i % 2 == 0) {
                activity.onBackPressed();
            } else {
                activity.findViewById(R.id.imageApp).performClick();
            }
            idle(0);
            assertEquals("[" + FragmentHome.class + "]", activity.getSupportFragmentManager().getFragments().stream()
                    .map(Object::getClass).collect(Collectors.toList()).toString());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void tabletHomeIconWithNoScreenOpenKeepsTheMenu() {
        // In a tablet landscape configuration, the home icon with no section open leaves
        // FragmentHome in frameMenu.
        ActivityMain activity = TestApp.start();
        click(activity.findViewById(R.id.imageApp));
        assertEquals(FragmentHome.class, activity.getSupportFragmentManager().findFragmentById(R.id.frameMenu).getClass());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        ActivityMain activity = TestApp.start();
        // The first back only shows message_toast_10; after 2100 ms, past the two-second window,
        // back shows the notice again without exiting, and only the third back, inside the new
        // window, finishes.
        activity.onBackPressed();
        assertEquals(context.getString(R.string.message_toast_10), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountChoice() {
        twoAccounts();
        // PRO screen and licence are set before start; in the PRO screen the account spinner is
        // visible.
        functions.setScreenPRO(true);
        BillingService.setPurchased("pro_license");
        ActivityMain activity = TestApp.start();
        View home = activity.getWindow().getDecorView();
        Database database = new Database(context);
        click(home.findViewById(R.id.spinnerSelectedAccount));
        // Entry 0 selects Bank alone, whose balance is shown without the rate: 50 − 80 = −30, in
        // red.
        pick(0);
        assertEquals("[Bank]", database.getListSelectedAccounts().toString());
        assertEquals("Bank", text(home.findViewById(R.id.spinnerSelectedAccount)));
        TextView balance = home.findViewById(R.id.textBalance);
        assertEquals(money(-30), balance.getText().toString());
        assertEquals(context.getColor(R.color.red), balance.getCurrentTextColor());
        // Confirming the screen-mode dialog leaves only Cash selected: 100 + 20 − 30 = 90,
        // counting last year's income; the dialog is then confirmed a second time before the
        // spinner is used again.
        click(home.findViewById(R.id.imageCertificate));
        click(dialogView(R.id.buttonOk));
        assertEquals("[Cash]", database.getListSelectedAccounts().toString());
        assertEquals(money(90), text(home.findViewById(R.id.textBalance)));
        click(home.findViewById(R.id.imageCertificate));
        click(dialogView(R.id.buttonOk));
        click(home.findViewById(R.id.spinnerSelectedAccount));
        // Entry 3 is the all-accounts choice, stored as account_selection 3 and selecting both
        // accounts.
        pick(3);
        assertEquals(3, preferences.getInt("account_selection", 0));
        assertEquals(context.getString(R.string.account_all), text(home.findViewById(R.id.spinnerSelectedAccount)));
        assertEquals("[Bank, Cash]", database.getListSelectedAccounts().toString());
        click(home.findViewById(R.id.spinnerSelectedAccount));
        pick(2);
        // Entry 2 opens a multi-choice list; after both rows are toggled OK is refused with
        // message_attention_37, and toggling row 1 again lets OK store selection 1 with Cash
        // alone.
        Dialog several = dialog();
        ListView list = several.findViewById(R.id.listView);
        pick(list, 0);
        pick(list, 1);
        click(several.findViewById(R.id.buttonOk));
        assertEquals(context.getString(R.string.message_attention_37), text(dialogView(R.id.textLine1)));
        pick(list, 1);
        click(several.findViewById(R.id.buttonOk));
        assertEquals(1, preferences.getInt("account_selection", 0));
        assertEquals("Cash", text(home.findViewById(R.id.spinnerSelectedAccount)));
        assertEquals(money(90), text(home.findViewById(R.id.textBalance)));
    }

    @Test
    public void balanceOfAllAccountsAndItsModes() {
        // Both accounts selected, account_selection 3 and the PRO screen, so the bottom panel sums
        // the two accounts.
        Database database = twoAccounts();
        database.selectAllAccounts();
        preferences.edit().putInt("account_selection", 3).apply();
        functions.setScreenPRO(true);
        View home = TestApp.start().findViewById(R.id.frameBalanceBottom);
        // This month: income 100 + 50×2 = 200, expense 30 + 80×2 = 190; remaining is the 20
        // carried from last year, and balance is 20 + 200 − 190 = 30.
        assertEquals(money(200), text(home.findViewById(R.id.textIncome)));
        assertEquals(money(20), text(home.findViewById(R.id.textRemaining)));
        assertEquals(money(190), text(home.findViewById(R.id.textExpense)));
        assertEquals(money(30), text(home.findViewById(R.id.textBalance)));
        // Tapping the title opens the mode dialog; checking balance 1 stores balance_mode 0, and
        // position 1 hides the bottom panel in favour of the top one.
        click(home.findViewById(R.id.textTitle));
        ((RadioButton) dialogView(R.id.radioBalance1)).setChecked(true);
        ((RadioButton) dialogView(R.id.radioPosition1)).setChecked(true);
        assertEquals(0, preferences.getInt("balance_mode", 1));
        assertEquals(View.GONE, home.getVisibility());
        View top = ((View) home.getParent()).findViewById(R.id.frameBalanceTop);
        // In this mode the carried amount is hidden, and the top panel shows the month name and
        // this month's 200 − 190 = 10.
        assertEquals(View.GONE, top.findViewById(R.id.layoutRemaining).getVisibility());
        assertEquals(functions.getMonthName(functions.getDate()), text(top.findViewById(R.id.textTitle)));
        assertEquals(money(10), text(top.findViewById(R.id.textBalance)));
    }

    @Test
    public void screenModeAboutGetProAndExit() {
        ActivityMain activity = TestApp.start();
        View home = activity.getWindow().getDecorView();
        // In the default screen the agenda button has zero height and the account spinner is gone;
        // after switching to PRO the agenda takes the add-income height and the spinner shows.
        assertEquals(0, home.findViewById(R.id.layoutAgenda).getLayoutParams().height);
        assertEquals(View.GONE, home.findViewById(R.id.spinnerSelectedAccount).getVisibility());
        click(home.findViewById(R.id.imageCertificate));
        assertEquals(context.getString(R.string.message_change_pro_mode), text(dialogView(R.id.textBody)));
        click(dialogView(R.id.buttonOk));
        assertTrue(functions.isScreenPRO());
        assertEquals(home.findViewById(R.id.layoutAddIncome).getLayoutParams().height,
                home.findViewById(R.id.layoutAgenda).getLayoutParams().height);
        assertEquals(View.VISIBLE, home.findViewById(R.id.spinnerSelectedAccount).getVisibility());
        click(home.findViewById(R.id.imageAbout));
        // The about dialog's version must start with a digit and end with the free label.
        assertTrue(text(dialogView(R.id.textVersion)).matches("\\d.* - " + context.getString(R.string.free)));
        click(home.findViewById(R.id.buttonGetPro));
        // Get Pro starts ActivityLicensePurchase, read from the shadow's next started intent.
        assertEquals(ActivityLicensePurchase.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Quit asks first; OK finishes the activity.
        click(home.findViewById(R.id.imageQuit));
        click(dialogView(R.id.buttonOk));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceAppVersionGivesBannerOrUpdateDialog() {
        // Installs a package named mic.app.gastosdiarios_licencia through the shadow package
        // manager: version 1.6.19 gets no banner and the update dialog, version 1.6.25 the banner,
        // which opens ActivityLicenseRegister.
        PackageInfo info = new PackageInfo();
        info.packageName = "mic.app.gastosdiarios_licencia";
        info.versionName = "1.6.19";
        shadowOf(context.getPackageManager()).installPackage(info);
        View home = TestApp.start().getWindow().getDecorView();
        assertEquals(View.GONE, home.findViewById(R.id.layoutMyBanner).getVisibility());
        assertTrue(dialogView(R.id.textUpdateLicense) != null);
        info.versionName = "1.6.25";
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityMain activity = TestApp.start();
        home = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutMyBanner).getVisibility());
        click(home.findViewById(R.id.layoutMyBanner));
        assertEquals(ActivityLicenseRegister.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preferencesLanguageRotationAndWidget() {
        // The widget is created before any start; after the restart its balance reads Cash's 90,
        // Bank being unselected.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_balance);
        twoAccounts();
        String today = functions.getDate();
        // The first start stored today's month and year as the list period.
        assertEquals(functions.getMonthInteger(today), preferences.getInt("list_month_number", 0));
        assertEquals(functions.getYearInteger(today), preferences.getInt("list_year_number", 0));
        // 13 is stored along with Spanish; the restart must keep 13 and apply the language to the
        // activity's locale.
        preferences.edit().putInt("list_month_number", 13).putString("application_language", "es").apply();
        ActivityMain activity = TestApp.start();
        assertEquals(13, preferences.getInt("list_month_number", 0));
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(money(90), text(widgets.getViewFor(widget).findViewById(R.id.widgetBalance)));
        // A landscape configuration passed to onConfigurationChanged must keep FragmentHome and
        // set the title to app_folder_old.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(configuration);
        idle(0);
        assertEquals(FragmentHome.class, section(activity).getClass());
        assertEquals(context.getString(R.string.app_folder_old), text(activity.findViewById(R.id.textTitle)));
    }
}
