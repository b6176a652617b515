package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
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
        BillingService.clear();
        BillingService.setPurchased("pro_license");
        activity = TestApp.start();
        db = new Database(activity);
        functions = new Functions(activity);
    }

    private void open(int button) {
        activity.findViewById(button).performClick();
        TestApp.idle(100);
    }

    /** Today moved by each step in turn, in the stored date format. */
    private String date(int field, int... steps) {
        Calendar calendar = Calendar.getInstance();
        for (int step : steps) calendar.add(field, step);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    private void movement(String account, String category, String amount, String date, boolean transfer) {
        String time = functions.getTime();
        db.writeMovement(0, account, category, amount, "-", "", date, time, db.getUniqueDateIdx(date, time),
                "", "", true, transfer);
    }

    private String value(String sql) {
        Cursor cursor = db.getCursor(sql);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** The shown row whose texts start with first and second. */
    private View row(String first, String second) {
        ViewGroup rows = activity.findViewById(R.id.layoutRows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = TestApp.texts(rows.getChildAt(i));
            if (texts.get(0).equals(first) && texts.get(1).startsWith(second)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + first + " " + second);
    }

    private List<String> figures(String category, String account) {
        return TestApp.texts(row(category, account)).subList(2, 5);
    }

    private List<String> amounts(double... values) {
        Currency currency = new Currency(activity);
        List<String> list = new ArrayList<>();
        for (double value : values) list.add(currency.format(value));
        return list;
    }

    private View dialogView(int id) {
        return TestApp.dialog().findViewById(id);
    }

    @Test
    public void budgetsShowSpentAndRemainingAndKeepAnEditedBudget() {
        db.writeAccount(0, "Bank", "", 0, "+", "USD", 1, "bank", 0, 0, 0, 1000, 1000, true, true, true);
        db.writeCategory(0, "Bank", "Kid's", "symbol_02", "-", false);
        String today = functions.getDate();
        movement("Cash", "Food", "30", today, false);
        movement("Cash", "Food", "20", today, true);
        movement("Cash", "Food", "100", date(Calendar.MONTH, -1), false);
        movement("Bank", "Kid's", "7", today, false);
        activity = TestApp.start();
        open(R.id.buttonBudgets);
        assertEquals(amounts(0, 50, -50), figures("Food", "Cash"));
        assertEquals(amounts(0, 7, -7), figures("Kid's", "Bank"));

        row("Food", "Cash").performClick();
        TestApp.idle(0);
        Dialog calculator = TestApp.dialog();
        calculator.findViewById(R.id.buttonClear).performClick();
        ViewGroup keys = calculator.findViewById(R.id.layoutKeys);
        for (String key : new String[]{"1", "2", "0"}) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                ViewGroup line = (ViewGroup) keys.getChildAt(i);
                for (int j = 0; j < line.getChildCount(); j++) {
                    if (((Button) line.getChildAt(j)).getText().toString().equals(key)) line.getChildAt(j).performClick();
                }
            }
        }
        calculator.findViewById(R.id.buttonOk).performClick();
        TestApp.idle(0);
        assertEquals(amounts(120, 50, 70), figures("Food", "Cash"));

        functions.getSharedPreferences().edit().putBoolean("transfers_budgets", false).apply();
        activity = TestApp.start();
        open(R.id.buttonBudgets);
        assertEquals(amounts(120, 30, 90), figures("Food", "Cash"));
    }

    @Test
    public void frequentRecordBecomesAMovementAndIsDeleted() {
        open(R.id.buttonFrequentRecords);
        activity.findViewById(R.id.buttonAdd).performClick();
        TestApp.idle(0);
        Dialog add = TestApp.dialog();
        add.findViewById(R.id.buttonSave).performClick();
        assertEquals(activity.getString(R.string.message_attention_02),
                ((TextView) dialogView(R.id.textLine1)).getText().toString());
        add.findViewById(R.id.spinnerCategory).performClick();
        TestApp.idle(0);
        ((ListView) dialogView(R.id.listView)).performItemClick(null, 0, 0);
        String category = ((Button) add.findViewById(R.id.spinnerCategory)).getText().toString();
        ((EditText) add.findViewById(R.id.editAmount)).setText("-12");
        add.findViewById(R.id.buttonSave).performClick();
        assertEquals(activity.getString(R.string.message_attention_01),
                ((TextView) dialogView(R.id.textLine1)).getText().toString());
        ((EditText) add.findViewById(R.id.editAmount)).setText("12,5");
        ((EditText) add.findViewById(R.id.editDetail)).setText("Bus pass");
        add.findViewById(R.id.buttonSave).performClick();
        TestApp.idle(0);
        assertEquals("Cash|" + category + "|-|12.5|Bus pass", value("SELECT account||'|'||category||'|'||sign||'|'"
                + "||amount||'|'||detail FROM table_records"));

        row(category, "Cash").performClick();
        assertEquals(activity.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertEquals(functions.getDate() + " 12.5 Bus pass", value("SELECT date||' '||amount||' '||detail "
                + "FROM table_movements WHERE category='" + category + "' AND sign='-'"));
        activity.findViewById(R.id.imageApp).performClick();
        TestApp.idle(100);
        open(R.id.buttonMovementList);
        TestApp.idle(500);
        assertTrue(TestApp.texts(activity.getWindow().getDecorView()).toString().contains("Bus pass"));

        activity = TestApp.start();
        open(R.id.buttonFrequentRecords);
        row(category, "Cash").performLongClick();
        TestApp.idle(0);
        dialogView(R.id.buttonOk).performClick();
        assertEquals("0", value("SELECT COUNT(*) FROM table_records"));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layoutRows)).getChildCount());
    }

    @Test
    public void startWritesEachMissedAutomaticMovementOnce() {
        activity.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null).execSQL(
                "INSERT INTO table_automatics (account, category, sign, amount, detail, period, next_date) VALUES "
                        + "('Cash', 'Rent', '-', 500, 'rent', 'monthly', ?), ('Cash', 'Bus', '-', 2, 'bus', 'daily', ?)",
                new Object[]{date(Calendar.MONTH, -1), date(Calendar.DAY_OF_MONTH, -1)});
        activity = TestApp.start();
        TestApp.idle(300);
        TestApp.start();
        TestApp.idle(300);
        assertEquals(date(Calendar.MONTH, -1) + "," + date(Calendar.MONTH, -1, 1), value("SELECT GROUP_CONCAT(date) "
                + "FROM (SELECT date FROM table_movements WHERE detail='rent' ORDER BY date_idx)"));
        assertEquals(date(Calendar.DAY_OF_MONTH, -1) + "," + functions.getDate(), value("SELECT GROUP_CONCAT(date) "
                + "FROM (SELECT date FROM table_movements WHERE detail='bus' ORDER BY date_idx)"));
        assertEquals(date(Calendar.MONTH, -1, 1, 1) + "," + date(Calendar.DAY_OF_MONTH, 1),
                value("SELECT GROUP_CONCAT(next_date) FROM table_automatics"));
    }
}
