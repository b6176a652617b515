/*
 * Drives the budgets screen, the frequent records screen and the automatic movements written at
 * start, through a started main activity. setUp owns a pro licence and the PRO screen before that
 * start. Each test seeds accounts, categories and movements through Database, the movement helper
 * or raw SQL, then restarts with TestApp.start so the activity reads the new data. Assertions read
 * either the row texts shown in layoutRows or values queried from table_records, table_movements
 * and table_automatics. The date helper builds expected dates in the same dd/MM/yyyy form the
 * stored rows use.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios_clasico.TestApp.*;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.billing.BillingService;

/**
 * Budgets (behind the licence check, paid by the test's own call), frequent records and the
 * automatic records the Scheduler writes at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BudgetsTest {

    private ActivityMain activity;
    private Database db;
    private Functions functions;

    @Before
    public void setUp() {
        // Purchases are cleared first so the only one present is the licence set here; both
        // settings go in before TestApp.start so the activity it builds already sees them.
        BillingService.clear();
        BillingService.setPurchased("pro_license");
        // Budgets open from the PRO screen, where every selected account counts.
        new Functions(RuntimeEnvironment.getApplication()).setScreenPRO(true);
        activity = TestApp.start();
        db = new Database(activity);
        functions = new Functions(activity);
    }

    /** Today moved by each step in turn, in the stored date format. */
    private String date(int field, int... steps) {
        Calendar calendar = Calendar.getInstance();
        // Steps are applied one after another, not summed, because month arithmetic clamps the
        // day: on 31 March, MONTH -1 gives the last day of February and a further +1 gives the
        // 28th or 29th of March, not the 31st; the expected dates of the monthly automatic rely on
        // this.
        for (int step : steps) calendar.add(field, step);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    /** The shown row whose texts start with first and second. */
    private View row(String first, String second) {
        ViewGroup rows = activity.findViewById(R.id.layoutRows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = texts(rows.getChildAt(i));
            // Only the first two texts are compared, the second by prefix, so a row is found by
            // category and account even when the account text goes on after the name; the first
            // match wins.
            if (texts.get(0).equals(first) && texts.get(1).startsWith(second)) return rows.getChildAt(i);
        }
        // A miss fails with the names searched for rather than returning null.
        throw new AssertionError("no row " + first + " " + second);
    }

    /**
     * Texts 2 to 4 of the row, which the assertions read as budget, spent and remaining, where
     * remaining is budget minus spent, as in 120 − 50 = 70.
     */
    private List<String> figures(String category, String account) {
        return texts(row(category, account)).subList(2, 5);
    }

    /**
     * Each value goes through the money helper so the expected list compares equal to the
     * formatted texts on screen.
     */
    private List<String> amounts(double... values) {
        List<String> list = new ArrayList<>();
        for (double value : values) list.add(money(value));
        return list;
    }

    @Test
    public void budgetsShowSpentAndRemainingAndKeepAnEditedBudget() {
        // Bank is written as a selected account and then gets its own category, so the budgets
        // span two accounts.
        db.writeAccount(0, "Bank", "", 0, "+", "USD", 1, "bank", 0, 0, 0, 1000, 1000, true, true, true);
        // The category name holds an apostrophe; its row must still show 7 spent.
        db.writeCategory(0, "Bank", "Kid's", "symbol_02", "-", false);
        String today = functions.getDate();
        movement("Cash", "Food", "30", "-", "", today, false);
        // Written with the final flag set; this 20 is the amount that drops out later once
        // transfers_budgets is turned off.
        movement("Cash", "Food", "20", "-", "", today, true);
        // Last month's 100 must not count, so Food's spent is 30 + 20 = 50 and, with a zero
        // budget, remaining is −50.
        movement("Cash", "Food", "100", "-", "", date(Calendar.MONTH, -1), false);
        movement("Bank", "Kid's", "7", "-", "", today, false);
        // Restarts so the activity reads the rows written after setUp's start.
        activity = TestApp.start();
        open(activity, R.id.buttonBudgets);
        assertEquals(amounts(0, 50, -50), figures("Food", "Cash"));
        assertEquals(amounts(0, 7, -7), figures("Kid's", "Bank"));

        // Tapping a row opens the calculator; Clear comes first so the typed keys replace what the
        // display holds, and OK stores 120 as Food/Cash's budget.
        click(row("Food", "Cash"));
        Dialog calculator = dialog();
        click(calculator.findViewById(R.id.buttonClear));
        press(calculator.findViewById(R.id.layoutKeys), "1", "2", "0");
        click(calculator.findViewById(R.id.buttonOk));
        assertEquals(amounts(120, 50, 70), figures("Food", "Cash"));

        // With transfers_budgets off, the flagged 20 is left out of spent: 30 spent, 120 − 30 = 90
        // remaining, and the edited budget of 120 survives the restart.
        functions.getSharedPreferences().edit().putBoolean("transfers_budgets", false).apply();
        activity = TestApp.start();
        open(activity, R.id.buttonBudgets);
        assertEquals(amounts(120, 30, 90), figures("Food", "Cash"));
    }

    @Test
    public void frequentRecordBecomesAMovementAndIsDeleted() {
        open(activity, R.id.buttonFrequentRecords);
        click(activity.findViewById(R.id.buttonAdd));
        Dialog add = dialog();
        // Saving the empty form is refused with message_attention_02 before any category is
        // picked.
        click(add.findViewById(R.id.buttonSave));
        assertEquals(activity.getString(R.string.message_attention_02), text(dialogView(R.id.textLine1)));
        click(add.findViewById(R.id.spinnerCategory));
        // Takes the spinner's first category and reads its name back, so the test follows whatever
        // categories were seeded.
        pick(0);
        String category = text(add.findViewById(R.id.spinnerCategory));
        // A negative amount is refused with message_attention_01.
        type(add.findViewById(R.id.editAmount), "-12");
        click(add.findViewById(R.id.buttonSave));
        assertEquals(activity.getString(R.string.message_attention_01), text(dialogView(R.id.textLine1)));
        // A comma decimal is accepted and stored as 12.5 under Cash with sign '-', read back as
        // one concatenated string.
        type(add.findViewById(R.id.editAmount), "12,5");
        type(add.findViewById(R.id.editDetail), "Bus pass");
        click(add.findViewById(R.id.buttonSave));
        assertEquals("Cash|" + category + "|-|12.5|Bus pass", value("SELECT account||'|'||category||'|'||sign||'|'"
                + "||amount||'|'||detail FROM table_records"));

        // Tapping the stored record writes a movement dated today from it and shows
        // message_toast_01.
        click(row(category, "Cash"));
        assertEquals(activity.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertEquals(functions.getDate() + " 12.5 Bus pass", value("SELECT date||' '||amount||' '||detail "
                + "FROM table_movements WHERE category='" + category + "' AND sign='-'"));
        // Back home through the app icon, then the movement list must show the new detail; the
        // test waits 500 ms before reading every text in the window.
        click(activity.findViewById(R.id.imageApp));
        open(activity, R.id.buttonMovementList);
        idle(500);
        assertTrue(texts(activity.getWindow().getDecorView()).toString().contains("Bus pass"));

        // After a restart, a long click on the row asks for confirmation, and OK removes the
        // record from the table and its row from the screen.
        activity = TestApp.start();
        open(activity, R.id.buttonFrequentRecords);
        row(category, "Cash").performLongClick();
        idle(0);
        click(dialogView(R.id.buttonOk));
        assertEquals(0, count("table_records"));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layoutRows)).getChildCount());
    }

    @Test
    public void startWritesEachMissedAutomaticMovementOnce() {
        // Inserts two automatics straight into the app's database file: a monthly one due one
        // month ago and a daily one due yesterday.
        activity.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null).execSQL(
                "INSERT INTO table_automatics (account, category, sign, amount, detail, period, next_date) VALUES "
                        + "('Cash', 'Rent', '-', 500, 'rent', 'monthly', ?), ('Cash', 'Bus', '-', 2, 'bus', 'daily', ?)",
                new Object[]{date(Calendar.MONTH, -1), date(Calendar.DAY_OF_MONTH, -1)});
        // Starts twice; the second start must add nothing, since each missed date is written only
        // once.
        activity = TestApp.start();
        idle(300);
        TestApp.start();
        idle(300);
        // Rent is written for its due date and one month later, bus for yesterday and today;
        // ordering inside the subquery makes GROUP_CONCAT list the dates in date_idx order.
        assertEquals(date(Calendar.MONTH, -1) + "," + date(Calendar.MONTH, -1, 1), value("SELECT GROUP_CONCAT(date) "
                + "FROM (SELECT date FROM table_movements WHERE detail='rent' ORDER BY date_idx)"));
        assertEquals(date(Calendar.DAY_OF_MONTH, -1) + "," + functions.getDate(), value("SELECT GROUP_CONCAT(date) "
                + "FROM (SELECT date FROM table_movements WHERE detail='bus' ORDER BY date_idx)"));
        // Each next_date sits one period past the last written date: three monthly steps for rent,
        // tomorrow for bus.
        assertEquals(date(Calendar.MONTH, -1, 1, 1) + "," + date(Calendar.DAY_OF_MONTH, 1),
                value("SELECT GROUP_CONCAT(next_date) FROM table_automatics"));
    }
}
