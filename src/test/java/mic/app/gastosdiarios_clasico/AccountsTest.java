/*
 * Robolectric tests that open the accounts screen of ActivityMain and drive it through the TestApp
 * helpers (open, click, type, pick, dialogView, value, count), then check both the screen texts
 * and the SQLite tables. The app starts with a single Cash account in USD, which every test relies
 * on. Each test seeds data through Database or raw SQL before or after opening the screen, and
 * waits with waitWork or later so background work and posted tasks finish before anything is
 * asserted.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.TestApp.*;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.billing.BillingService;
import standin.webservice.LocalServer;

/**
 * FragmentAccounts as a user drives it, behind the licence check (paid by the test's own call).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsTest {

    private ActivityMain activity;
    private Database db;
    private Functions functions;
    private Currency currency;
    private String today;

    @Before
    public void setUp() {
        // Billing is reset and the licence granted before the app starts, so the licence check at
        // start sees the purchase; LocalServer is started on port 8765 before the activity as
        // well.
        BillingService.clear();
        BillingService.setPurchased("pro_license");
        LocalServer.start(8765);
        activity = TestApp.start();
        db = new Database(activity);
        functions = new Functions(activity);
        currency = new Currency(activity);
        // Today's date in the app's own format, so seeded movements are dated today.
        today = functions.getDate();
    }

    private void openAccounts() {
        open(activity, R.id.buttonAccountBalances);
        waitWork();
    }

    private void waitWork() {
        // Eight idle steps of 100 ms, 800 ms in all, let background work post its results back to
        // the main looper.
        for (int i = 0; i < 8; i++) idle(100);
    }

    /** Runs what the screen posts for after its animations. */
    private void later() {
        // Moves the main looper clock on by two seconds so delayed posts run, then idles again for
        // any work those posts start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitWork();
    }

    private void account(String name, String sign, String iso, double initial, boolean total) {
        // Writes a new account with id 0 and the given sign, currency and initial balance; total
        // decides whether it counts in the per-currency totals, as the first test checks with
        // Hidden. The other arguments are the same fixed values for every seeded account.
        db.writeAccount(0, name, "", initial, sign, iso, 1, "bank", 0, 0, 0, 1000, 1000, true, total, false);
    }

    private void automatic(String account) {
        // Raw SQL with a bound parameter for the name and an empty next_date gives the rename and
        // delete tests an automatic row to follow.
        activity.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null).execSQL(
                "INSERT INTO table_automatics (account, next_date) VALUES (?, '')", new Object[]{account});
    }

    /** Opens the menu of an account row and taps the action at position. */
    private void menu(String account, int position) {
        // Selects the row by its text to open its menu, then picks the entry by position; the
        // tests use 0 edit, 1 delete, 2 details, 3 reset and 4 icon.
        pick(activity.findViewById(R.id.listAccounts), account);
        pick(position);
    }

    private void assertAttention(int message) {
        // Checks the first text line of the dialog, then dismisses it with OK, so the next step
        // starts without the dialog in the way.
        assertEquals(activity.getString(message), text(dialogView(R.id.textLine1)));
        click(dialogView(R.id.buttonOk));
    }

    private void editAccount(String name, String iso) {
        Dialog edit = dialog();
        type(dialogView(R.id.editAccountName), name);
        // A null iso leaves the currency spinner at its default.
        if (iso != null) {
            click(edit.findViewById(R.id.spinnerCurrency));
            pick(iso);
        }
        click(edit.findViewById(R.id.buttonSave));
        waitWork();
    }

    @Test
    public void listRecomputesBalancesAndTotalsPerCurrency() {
        account("Bank", "-", "EUR", 100, true);
        account("Hidden", "+", "USD", 7, false);
        movement("Cash", "Salary", "50", "+", "", today, false);
        movement("Cash", "Food", "20", "-", "", today, false);
        movement("Bank", "Salary", "30", "+", "", today, false);
        movement("Bank", "Food", "10", "-", "", today, false);
        movement("Hidden", "Salary", "5", "+", "", today, false);
        // Opening the screen writes balance and income back to table_accounts: Cash 50 - 20 = 30;
        // Bank 30 - 10 - 100 = -80, because its "-" sign makes the initial balance count as
        // negative; Hidden 7 + 5 = 12.
        openAccounts();
        assertEquals("30", value("SELECT balance FROM table_accounts WHERE account='Cash'"));
        assertEquals("-80", value("SELECT balance FROM table_accounts WHERE account='Bank'"));
        assertEquals("12", value("SELECT balance FROM table_accounts WHERE account='Hidden'"));
        assertEquals("30", value("SELECT income FROM table_accounts WHERE account='Bank'"));
        List<String> screen = texts(activity.findViewById(R.id.relativeLayoutMain));
        // Totals are per currency: USD shows 30 from Cash alone and EUR shows -80 from Bank. 42
        // (30 plus Hidden's 12) must be absent, because Hidden is left out of the totals.
        assertTrue(screen.toString(), screen.containsAll(List.of(currency.format(30, "USD", "$"),
                currency.format(-80, "EUR", "€"))));
        assertFalse(screen.contains(currency.format(42, "USD", "$")));
        assertTrue(screen.indexOf("Cash") < screen.indexOf("Hidden"));
    }

    @Test
    public void newAccountInOtherCurrencyAndRenameFollowsIntoTables() {
        openAccounts();
        click(activity.findViewById(R.id.buttonNewAccount));
        type(dialogView(R.id.editInitialBalance), "250");
        editAccount("Savings", "EUR");
        // A new account gets sign "+", the typed initial balance as a REAL and a rate for its
        // currency, all read back in one concatenated string.
        assertEquals("EUR|250.0|+|1.08696", value("SELECT iso_code||'|'||initial_balance||'|'||sign||'|'||rate "
                + "FROM table_accounts WHERE account='Savings'"));
        assertTrue(texts(activity.findViewById(R.id.listAccounts)).contains("Savings"));

        // One Savings row is seeded in each dependent table; verifyBudgets runs after the category
        // is written, and the loop below expects one table_budgets row for Savings.
        db.writeCategory(0, "Savings", "Trips", "symbol_01", "-", false);
        db.verifyBudgets();
        movement("Savings", "Trips", "40", "-", "", today, false);
        db.writeRecord(0, "Savings", "Trips", "-", "40", "");
        automatic("Savings");
        menu("Savings", 0);
        // The rename must move every dependent row to the new name, and the currency change must
        // also reach iso_code in table_movements.
        editAccount("Holidays", "GBP");
        for (String table : new String[]{"table_categories", "table_movements", "table_automatics",
                "table_records", "table_budgets"}) {
            assertEquals(table, 0, count(table + " WHERE account='Savings'"));
            assertEquals(table, 1, count(table + " WHERE account='Holidays'"));
        }
        assertEquals("GBP", value("SELECT iso_code FROM table_movements WHERE account='Holidays'"));
    }

    @Test
    public void currencyTheServiceDoesNotKnowKeepsTheRate() {
        // XBT exists only in the local currency table; the account still saves, and its rate stays
        // 1 when no rate is found for it.
        db.writeCurrency(0, "XBT", "B", "Bitcoin");
        openAccounts();
        click(activity.findViewById(R.id.buttonNewAccount));
        editAccount("Coins", "XBT");
        assertEquals("1", value("SELECT rate FROM table_accounts WHERE account='Coins'"));
    }

    @Test
    public void accountNameRulesRejectBlankApostropheAndDuplicate() {
        openAccounts();
        String[] names = {"   ", "Kid's", "Cash"};
        // The names and messages arrays pair up by index, so they must stay in the same order.
        int[] messages = {R.string.message_attention_31, R.string.message_attention_27, R.string.message_exist_account};
        for (int i = 0; i < names.length; i++) {
            click(activity.findViewById(R.id.buttonNewAccount));
            editAccount(names[i], null);
            assertAttention(messages[i]);
        }
        // Only the default Cash account is left, so none of the three rejected names was saved.
        assertEquals(1, count("table_accounts"));
        menu("Cash", 0);
        type(dialogView(R.id.editDescription), "Pocket");
        // Saving Cash under its own name is accepted when editing it, so the duplicate check
        // leaves out the edited account; the new detail shows the save went through.
        editAccount("Cash", null);
        assertEquals("Pocket", value("SELECT detail FROM table_accounts WHERE account='Cash'"));
    }

    @Test
    public void detailsIconResetAndDelete() {
        account("Card", "-", "USD", 0, true);
        account("Bank", "+", "USD", 0, true);
        movement("Card", "Salary", "40", "+", "", today, false);
        movement("Card", "Food", "15", "-", "", today, false);
        movement("Bank", "Food", "9", "-", "", today, false);
        db.writeCategory(0, "Bank", "Food", "symbol_01", "-", false);
        db.verifyBudgets();
        automatic("Bank");
        openAccounts();
        menu("Card", 2);
        assertEquals("Card", text(dialogView(R.id.titleDialog)));
        // For Card, income is 40 and the balance is 40 - 15 = 25; the available balance of 1025
        // adds 1000 from the fixed values the account helper writes.
        assertEquals(money(40), text(dialogView(R.id.textIncome01)));
        assertEquals(money(25), text(dialogView(R.id.textBalance04)));
        assertEquals(money(1025), text(dialogView(R.id.textAvailableBalance)));
        click(dialogView(R.id.buttonClose));

        menu("Card", 4);
        RecyclerView gallery = (RecyclerView) dialogView(R.id.recyclerView);
        // idle(0) lets the RecyclerView lay out its children before they are scanned.
        idle(0);
        String before = value("SELECT icon FROM table_accounts WHERE account='Card'");
        for (int i = 0; i < gallery.getChildCount(); i++) {
            // Clicks the first gallery item that has a click listener; the test needs only the
            // icon to change, not a particular one.
            if (gallery.getChildAt(i).hasOnClickListeners()) {
                click(gallery.getChildAt(i));
                break;
            }
        }
        assertFalse(before.equals(value("SELECT icon FROM table_accounts WHERE account='Card'")));

        menu("Card", 3);
        // OK on the reset dialog removes Card's movements, and the balance returns to 0 because
        // the initial balance is 0.
        click(dialogView(R.id.buttonOk));
        waitWork();
        assertEquals(0, count("table_movements WHERE account='Card'"));
        assertEquals("0", value("SELECT balance FROM table_accounts WHERE account='Card'"));

        menu("Card", 1);
        // Card has no movements left after the reset, and the delete-movements checkbox is hidden.
        assertEquals(View.GONE, dialogView(R.id.checkDelete).getVisibility());
        dialogView(R.id.buttonOk).performClick();
        // Cash is tapped before the list is read again, and edited after.
        pick(activity.findViewById(R.id.listAccounts), "Cash");
        later();
        pick(0);
        // The edit dialog shows Cash, so a tap made while the list was being refreshed still works
        // on the right row.
        assertEquals("Cash", text(dialogView(R.id.editAccountName)));
        click(dialogView(R.id.buttonCancel));
        menu("Bank", 1);
        // With checkDelete ticked, Bank's movements are deleted along with the account; its
        // categories, automatics and budgets are checked as gone too.
        click(dialogView(R.id.checkDelete));
        click(dialogView(R.id.buttonOk));
        later();
        // GROUP_CONCAT over the one remaining row gives just Cash, so both Card and Bank are gone.
        assertEquals("Cash", value("SELECT GROUP_CONCAT(account) FROM table_accounts"));
        assertEquals(0, count("table_movements WHERE account='Bank'"));
        for (String table : new String[]{"table_categories", "table_automatics", "table_budgets"})
            assertEquals(table, 0, count(table + " WHERE account='Bank'"));
        assertFalse(texts(activity.findViewById(R.id.listAccounts)).contains("Bank"));
    }

    @Test
    public void transferBetweenCurrenciesUsesTheServiceRate() {
        account("Euro", "+", "EUR", 0, true);
        db.writeCurrency(0, "XBT", "B", "Bitcoin");
        account("Coins", "+", "XBT", 0, true);
        openAccounts();
        click(activity.findViewById(R.id.buttonTransfer));
        Dialog transfer = dialog();
        type(dialogView(R.id.editAmount), "5");
        click(dialogView(R.id.spinnerSource));
        pick("Cash");
        click(transfer.findViewById(R.id.spinnerTarget));
        pick("Coins");
        click(transfer.findViewById(R.id.buttonOk));
        waitWork();
        // No rate is found for XBT, so the converted amount is left blank and OK stays disabled
        // until a target amount is typed.
        assertEquals("", text(dialogView(R.id.editTargetAmount)));
        assertFalse(dialogView(R.id.buttonOk).isEnabled());
        type(dialogView(R.id.editTargetAmount), "1");
        assertTrue(dialogView(R.id.buttonOk).isEnabled());
        click(dialogView(R.id.buttonClose));
        click(transfer.findViewById(R.id.spinnerTarget));
        pick("Euro");
        // "7,5,0" has two commas and is rejected as a number, while "100,5" is read with the comma
        // as the decimal separator, giving 100.5.
        type(transfer.findViewById(R.id.editAmount), "7,5,0");
        click(transfer.findViewById(R.id.buttonOk));
        assertAttention(R.string.message_attention_01);
        type(transfer.findViewById(R.id.editAmount), "100,5");
        click(transfer.findViewById(R.id.buttonOk));
        waitWork();
        // 92.46 matches 100.5 divided by 1.08696, the EUR rate the other tests see, rounded to two
        // decimals.
        assertEquals("92.46", text(dialogView(R.id.editTargetAmount)));
        click(dialogView(R.id.buttonOk));
        waitWork();
        // In ASCII "+" sorts before "-", so the target row is read first.
        Cursor rows = db.getCursor("SELECT account, sign, amount, category, transfer, date||time||date_idx "
                + "FROM table_movements ORDER BY sign");
        assertTrue(rows.moveToFirst());
        assertEquals("Euro + 92.46 " + activity.getString(R.string.transfer) + " 1", rows.getString(0) + " "
                + rows.getString(1) + " " + rows.getDouble(2) + " " + rows.getString(3) + " " + rows.getInt(4));
        String when = rows.getString(5);
        assertTrue(rows.moveToNext());
        assertEquals("Cash - 100.5", rows.getString(0) + " " + rows.getString(1) + " " + rows.getDouble(2));
        // Both rows share date, time and date_idx, joined into one string so a single comparison
        // covers all three.
        assertEquals(when, rows.getString(5));
        rows.close();
        // Ordering by account DESC puts Euro before Cash, so the expected text lists 92.46 first
        // and -100.5 second.
        assertEquals("92.46|-100.5", value("SELECT GROUP_CONCAT(balance, '|') FROM "
                + "(SELECT balance FROM table_accounts WHERE account IN ('Euro', 'Cash') ORDER BY account DESC)"));
    }

    @Test
    public void transferChecksAccountsAndAmount() {
        account("Wallet", "+", "USD", 0, true);
        openAccounts();
        click(activity.findViewById(R.id.buttonTransfer));
        Dialog transfer = dialog();
        type(dialogView(R.id.editAmount), "5");
        click(transfer.findViewById(R.id.buttonOk));
        // With neither source nor target chosen, OK shows attention 16.
        assertAttention(R.string.message_attention_16);
        for (int id : new int[]{R.id.spinnerSource, R.id.spinnerTarget}) {
            click(transfer.findViewById(id));
            pick("Cash");
        }
        click(transfer.findViewById(R.id.buttonOk));
        // The same account on both sides gives attention 18.
        assertAttention(R.string.message_attention_18);
        click(transfer.findViewById(R.id.spinnerTarget));
        pick("Wallet");
        type(transfer.findViewById(R.id.editAmount), "5,5,5");
        click(transfer.findViewById(R.id.buttonOk));
        assertAttention(R.string.message_attention_01);
        // The rejected attempts left no movement behind.
        assertEquals(0, count("table_movements"));
        type(transfer.findViewById(R.id.editAmount), "5,5");
        click(transfer.findViewById(R.id.buttonOk));
        waitWork();
        // "5,5" moves 5.5 from Cash to Wallet; ordering by name puts Cash (-5.5) before Wallet
        // (5.5).
        assertEquals("-5.5|5.5", value("SELECT GROUP_CONCAT(balance, '|') FROM "
                + "(SELECT balance FROM table_accounts ORDER BY account)"));
    }

    @Test
    public void updateRatesWritesServiceRatesAndNeedsNetwork() {
        account("Euro", "+", "EUR", 0, true);
        account("Pounds", "+", "GBP", 0, true);
        openAccounts();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the update button answers with attention 40 and leaves the rates
        // at 1; the saved network info is put back afterwards.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(activity.findViewById(R.id.imageButtonUpdate));
        assertAttention(R.string.message_attention_40);
        assertEquals("1", value("SELECT rate FROM table_accounts WHERE account='Euro'"));
        shadowOf(manager).setActiveNetworkInfo(online);
        click(activity.findViewById(R.id.imageButtonUpdate));
        waitWork();
        assertEquals("1.08696", value("SELECT rate FROM table_accounts WHERE account='Euro'"));
        assertEquals("1.26582", value("SELECT rate FROM table_accounts WHERE account='Pounds'"));
        // Cash, the USD account, keeps rate 1, while the EUR and GBP accounts get the service
        // rates.
        assertEquals("1", value("SELECT rate FROM table_accounts WHERE account='Cash'"));
    }
}
