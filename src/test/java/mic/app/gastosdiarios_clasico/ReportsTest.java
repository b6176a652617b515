/*
 * Robolectric tests that drive the category report, its chart, the date report and the agenda
 * through real clicks on the running activity, then check the rendered text, exported spreadsheets
 * and database rows. Every test first runs start() to load the same fixture, and most use open()
 * to also license the app, select every account and press one home button. The checks then read
 * the screen as text joined by "|" through screen(), dialogText() and cell(), or read exported
 * files through xls(). Amounts in EUR are converted at rate 2, so the USD totals in the assertions
 * already include that conversion.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.TestApp.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.graphics.ViewGraphics;
import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.billing.BillingService;

/**
 * Report by category, its chart, report by date and agenda on two accounts in two currencies, all
 * selected; app currency USD. Cash (USD, initial 100): 05/01 Salary +1000, 05/01 Food -30, 03/02
 * Food -15, 16/02 Transport -5, 31/12 of last year Food -10. Bank (EUR at rate 2, initial 50 = 100,
 * no categories): 10/01 Food -20 (40), 20/01 Home -100 (200), 03/02 Salary +500 (1000). Dates
 * without a year are in this year.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportsTest {

    /**
     * The activity being driven; start() reassigns it, and every lookup and click goes through it.
     */
    private ActivityMain a;
    private Database db;
    /**
     * Date helper bound to the activity, used for today's date and year, week numbers and shared
     * preferences.
     */
    private Functions f;
    /**
     * This year, from the device date; every fixture date is built on it, so the expected strings
     * follow the clock.
     */
    private int y;

    @Before
    public void setUp() {
        // Clears any purchase left by an earlier test, so each test starts unlicensed unless it
        // buys the license itself.
        BillingService.clear();
    }

    /** Starts the app, PRO screen mode as the home's certificate button sets it, adds the data. */
    private void start() {
        a = TestApp.start();
        // A dialog may already be open at launch; it is closed first so the certificate click
        // below reaches the home screen.
        if (dialog() != null && dialog().isShowing()) {
            click(dialogView(R.id.buttonClose));
        }
        click(a.findViewById(R.id.imageCertificate));
        click(dialogView(R.id.buttonOk));
        db = new Database(a);
        f = new Functions(a);
        y = f.getYearInteger(f.getDate());
        // Cash starts at 100 and Bank's 50 EUR converts to 100, so every running balance begins
        // from 200 before last year's -10.
        db.update("table_accounts", "initial_balance", "100", "account='Cash'");
        db.writeAccount(0, "Bank", "", 50, "+", "EUR", 2, "bank", 0, 0, 0, 0, 0, true, true, false);
        movement("Cash", "Salary", "1000", "+", "", "05/01/" + y, false);
        movement("Cash", "Food", "30", "-", "", "05/01/" + y, false);
        movement("Bank", "Food", "20", "-", "", "10/01/" + y, false);
        movement("Bank", "Home", "100", "-", "", "20/01/" + y, false);
        movement("Cash", "Food", "15", "-", "", "03/02/" + y, false);
        movement("Bank", "Salary", "500", "+", "", "03/02/" + y, false);
        movement("Cash", "Transport", "5", "-", "", "16/02/" + y, false);
        // The only movement from last year; it lowers the opening balance of this year to 190 and
        // is the only row in the December reports.
        movement("Cash", "Food", "10", "-", "", "31/12/" + (y - 1), false);
    }

    /** Licensed start, all accounts chosen on home, then the home button. */
    private void open(int button) {
        BillingService.setPurchased("pro_license");
        start();
        click(a.findViewById(R.id.spinnerSelectedAccount));
        // The last entry in the account list is the one that selects every account, so the reports
        // combine Cash and Bank.
        pick(((ListView) dialogView(R.id.listView)).getCount() - 1);
        click(a.findViewById(button));
    }

    /** OK on the date picker dialog shown last, set to day/month of this year. */
    private void date(int day, int month) {
        date(day, month, y);
    }

    private void date(int day, int month, int year) {
        ((DatePicker) dialogView(R.id.datePicker)).updateDate(year, month - 1, day);
        click(dialogView(R.id.buttonOk));
    }

    private String screen() {
        // Joins every text in the window in layout order, so the asserted substrings depend on the
        // order of the views as well as their values.
        return String.join("|", texts(a.getWindow().getDecorView()));
    }

    private String dialogText() {
        return String.join("|", dialogTexts());
    }

    /** The agenda cell (rXcY) showing that day. */
    private View cellView(int day) {
        // The agenda grid has 6 rows of 7 cells, named r1c1 through r6c7, and is scanned row by
        // row.
        for (int i = 0; i < 42; i++) {
            View cell = a.findViewById(a.getResources().getIdentifier("r" + (i / 7 + 1) + "c" + (i % 7 + 1), "id", a.getPackageName()));
            // Matches only a cell whose first text is exactly the day number, so looking up day 1
            // never returns the cell for 10 or 31.
            if (texts(cell).indexOf(String.valueOf(day)) == 0) return cell;
        }
        return null;
    }

    /** Column and texts of the day's cell, e.g. "c5|1|190.00". */
    private String cell(int day) {
        View cell = cellView(day);
        // Cutting off "rN" leaves "cN", which works because there are at most 6 rows. Callers use
        // substring(3) to drop "cN|" when only the values matter.
        return a.getResources().getResourceEntryName(cell.getId()).substring(2) + "|" + String.join("|", texts(cell));
    }

    private Drawable background(int day) {
        return cellView(day).findViewById(R.id.layoutCell).getBackground();
    }

    /** Rows of the spreadsheet last exported under that name, cells joined by "|". */
    private String xls(String name) throws Exception {
        // Reads the first sheet of the file the app wrote to its export folder; an older file with
        // the same name is replaced by each export.
        Sheet sheet = Workbook.getWorkbook(new File(FileManager.getFolder(a, FileManager.FOLDER_EXPORT), name + ".xls")).getSheet(0);
        // The result starts with the sheet name, and the loop starts at row 1, so the header row
        // is left out.
        StringBuilder text = new StringBuilder(sheet.getName());
        for (int r = 1; r < sheet.getRows(); r++) {
            text.append("\n");
            // Cell contents come back as stored, so exported amounts read "200" rather than the
            // screen's "200.00".
            for (int c = 0; c < sheet.getColumns(); c++) text.append(c > 0 ? "|" : "").append(sheet.getCell(c, r).getContents());
        }
        return text.toString();
    }

    @Test
    public void reportByCategoryPeriodsTypesAndOrder() throws Exception {
        open(R.id.buttonReportsByCategory);
        click(a.findViewById(R.id.spinnerLeft));
        pick(0);
        // January expenses: Home is 100 EUR = 200, and Food is Cash 30 plus Bank 20 EUR = 40, for
        // 70. The total is 270, and the larger category is listed first.
        assertTrue(screen(), screen().contains("Expense|Month|January|" + y + "|Home (1)|200.00|Food (2)|70.00|270.00"));
        click(a.findViewById(R.id.buttonExport));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("Monthly\n1|Home (1)|200\n2|Food (2)|70", xls("report_by_category"));
        // The order button reverses the list, and the new order still applies in the year view at
        // the end of this test.
        click(a.findViewById(R.id.buttonOrder));
        assertTrue(screen().contains("Food (2)|70.00|Home (1)|200.00|270.00"));
        click(a.findViewById(R.id.spinnerType));
        pick(0);
        assertTrue(screen().contains("Income|Month|January|" + y + "|Salary (1)|1,000.00|1,000.00"));
        click(a.findViewById(R.id.spinnerType));
        pick(1);
        click(a.findViewById(R.id.spinnerPeriod));
        pick(2);
        click(a.findViewById(R.id.spinnerLeft));
        // The week list is zero-based, so the week number of 20/01 minus one selects that week,
        // which holds only the Home movement.
        pick(f.getWeekInteger("20/01/" + y) - 1);
        assertTrue(screen().contains("|Home (1)|200.00|200.00"));
        click(a.findViewById(R.id.spinnerPeriod));
        pick(3);
        click(a.findViewById(R.id.spinnerLeft));
        pick(0);
        // The first half-month, 01/01 to 15/01, takes in the two Food movements (30 and 40) and
        // leaves out Home on the 20th.
        assertTrue(screen().contains("01/01 - 15/01|" + y + "|Food (2)|70.00|70.00"));
        click(a.findViewById(R.id.spinnerPeriod));
        pick(0);
        click(a.findViewById(R.id.spinnerRight));
        date(5, 1);
        assertTrue(screen().contains("Expense|Day|05/01/" + y + "|Food (1)|30.00|30.00"));
        click(a.findViewById(R.id.spinnerPeriod));
        pick(1);
        click(a.findViewById(R.id.spinnerRight));
        Dialog period = dialog();
        click(period.findViewById(R.id.spinnerDate1));
        date(10, 1);
        click(period.findViewById(R.id.spinnerDate2));
        date(3, 2);
        click(period.findViewById(R.id.buttonOk));
        // The range includes both end days: Food is 40 on 10/01 plus 15 on 03/02, which makes 55,
        // and Home adds 200, for 255 in all.
        assertTrue(screen().contains("Period|10/01/" + y + " to 03/02/" + y + "|Food (2)|55.00|Home (1)|200.00|255.00"));
        click(a.findViewById(R.id.spinnerPeriod));
        pick(5);
        click(a.findViewById(R.id.spinnerRight));
        pick(2);
        // "All" years adds last year's Food 10: Food is 30+40+15+10 = 95, Transport is 5 and Home
        // is 200, for 300, still in ascending order.
        assertTrue(screen().contains("Year|All|Transport (1)|5.00|Food (4)|95.00|Home (1)|200.00|300.00"));
    }

    @Test
    public void reportByCategoryDetailDeletesThroughRowMenu() throws Exception {
        open(R.id.buttonReportsByCategory);
        click(a.findViewById(R.id.spinnerLeft));
        pick(0);
        // Row 1 of the descending January list is Food, so the detail shows its two movements.
        pick(a.findViewById(R.id.listReport), 1);
        Dialog detail = dialog();
        // Detail rows show each amount in its own account's currency (Bank 20.00), while the total
        // is converted: 30 + 20×2 = 70.00.
        assertTrue(dialogText(), dialogText().contains("05/01/" + y + "|Food|30.00|Cash|10/01/" + y + "|Food|20.00|Bank|70.00"));
        click(detail.findViewById(R.id.buttonExport));
        assertEquals("Movements\n1|05/01/" + y + "|10:00 am|Cash|Food||0|30\n2|10/01/" + y + "|10:00 am|Bank|Food||0|20",
                xls("movements"));
        pick(detail.findViewById(R.id.listDetail), 0);
        click(dialogView(R.id.buttonDelete));
        click(dialogView(R.id.buttonOk));
        // The delete must reach the database and not only the list.
        assertFalse(db.getCursorWhere("table_movements", "*", "account='Cash' AND amount=30", "").moveToFirst());
        String after = String.join("|", texts(detail.getWindow().getDecorView()));
        // With the Cash row gone, the detail refreshes in place and its total drops to 20 EUR × 2
        // = 40.00.
        assertTrue(after, after.startsWith("10/01/" + y + "|Food|20.00|Bank|40.00|"));
        click(detail.findViewById(R.id.buttonClose));
        assertTrue(screen().contains("Home (1)|200.00|Food (1)|40.00|240.00"));
        // A second Food movement on 31/12 of last year, so the day report there mixes currencies.
        movement("Bank", "Food", "5", "-", "", "31/12/" + (y - 1), false);
        click(a.findViewById(R.id.spinnerPeriod));
        pick(0);
        click(a.findViewById(R.id.spinnerRight));
        date(31, 12, y - 1);
        pick(a.findViewById(R.id.listReport), 0);
        detail = dialog();
        pick(detail.findViewById(R.id.listDetail), 0);
        click(dialogView(R.id.buttonDelete));
        click(dialogView(R.id.buttonOk));
        after = String.join("|", texts(detail.getWindow().getDecorView()));
        // After one of the two rows is deleted, the total still reads 10.00, which is 5 EUR
        // converted at rate 2.
        assertTrue(after, after.contains("|Bank|10.00|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartDrawsTheReportsCategories() {
        open(R.id.buttonReportsByCategory);
        click(a.findViewById(R.id.spinnerLeft));
        pick(0);
        click(a.findViewById(R.id.buttonGraph));
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The lists for the chart are filled when the graph button is pressed, in the report's
        // current descending order.
        assertEquals(Arrays.asList("Home", "Food"), FragmentReportByCategory.getListCategories());
        assertEquals(Arrays.asList("200.00", "70.00"), FragmentReportByCategory.getListLabels());
        assertEquals("Monthly - January " + y, f.getSharedPreferences().getString("report_title_graph", ""));
        ActivityGraph graph = Robolectric.buildActivity(ActivityGraph.class, intent).setup().get();
        View chart = ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(chart instanceof ViewGraphics);
        List<Float> edges = new ArrayList<>();
        chart.layout(0, 0, 480, 800);
        // Records the left and right edges of each string drawn, using its alignment: LEFT starts
        // at x, CENTER at x minus half the width, RIGHT at x minus the width.
        chart.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(@NonNull String text, float x, float y, @NonNull Paint paint) {
                float width = paint.measureText(text);
                float left = x - width * (paint.getTextAlign() == Paint.Align.LEFT ? 0 : paint.getTextAlign() == Paint.Align.CENTER ? 0.5f : 1);
                edges.add(left);
                edges.add(left + width);
            }
        });
        // Five strings were drawn, two edges each, and each must fit inside the 480-pixel width of
        // the view.
        assertEquals(10, edges.size());
        for (float edge : edges) assertTrue(edges.toString(), edge >= 0 && edge <= 480);
        // The chart must take a press and a following drag; a false return would mean touches pass
        // through it.
        assertTrue(chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(chart.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 90, 0)));
    }

    @Test
    public void reportByDateDaysAndTotals() {
        open(R.id.buttonReportsByDate);
        click(a.findViewById(R.id.spinnerMonth));
        pick(0);
        // Each day's balance is income minus expense for that day only, for example 05/01: 1000 −
        // 30 = 970. The totals add up the days: 1000 − 270 = 730.
        assertTrue(screen(), screen().contains("January|" + y + "|Date|Income|Expense|Balance|05/01/" + y
                + "|1,000.00|30.00|970.00|10/01/" + y + "|0.00|40.00|-40.00|20/01/" + y
                + "|0.00|200.00|-200.00|Total|1,000.00|270.00|730.00"));
        click(a.findViewById(R.id.spinnerMonth));
        pick(11);
        click(a.findViewById(R.id.spinnerYear));
        // Index 1 of the year list is expected to be last year, the only year holding a December
        // movement.
        pick(1);
        assertTrue(screen().contains("December|" + (y - 1) + "|Date|Income|Expense|Balance|31/12/" + (y - 1)
                + "|0.00|10.00|-10.00|Total|0.00|10.00|-10.00"));
    }

    @Test
    public void transfersFollowTheirReportSettings() {
        open(R.id.buttonReportsByDate);
        // These two are added with the final flag set, which the transfer settings below then
        // count or drop. Bank's 25 EUR converts to 50.
        movement("Cash", "Transfer", "50", "-", "", "10/01/" + y, true);
        movement("Bank", "Transfer", "25", "+", "", "10/01/" + y, true);
        click(a.findViewById(R.id.spinnerMonth));
        pick(0);
        // With transfers counted, 10/01 shows income 50 and expense 40 + 50 = 90; the day balance
        // stays −40 because the two transfer amounts cancel.
        assertTrue(screen().contains("10/01/" + y + "|50.00|90.00|-40.00"));
        f.getSharedPreferences().edit().putBoolean("transfers_reports_by_date", false)
                .putBoolean("transfers_reports_by_category", false).apply();
        click(a.findViewById(R.id.spinnerMonth));
        pick(0);
        // Choosing the month again reloads the report, so the preference change takes effect
        // without restarting the activity.
        assertTrue(screen().contains("10/01/" + y + "|0.00|40.00|-40.00"));
        a.onBackPressed();
        idle(0);
        click(a.findViewById(R.id.buttonReportsByCategory));
        click(a.findViewById(R.id.spinnerLeft));
        pick(0);
        // Leaving transfers out of the category report keeps the January totals exactly as they
        // are without the transfer movements.
        assertTrue(screen().contains("|Home (1)|200.00|Food (2)|70.00|270.00"));
    }

    @Test
    public void agendaMonthsBalancesDetailsAndExports() throws Exception {
        open(R.id.buttonAgenda);
        click(a.findViewById(R.id.textMonth));
        pick(0);
        // The default week starts on Sunday, so the column equals Calendar's DAY_OF_WEEK (Sunday
        // is 1). Day 1 carries only the balance, 200 − 10 = 190.
        assertEquals("c" + new GregorianCalendar(y, 0, 1).get(Calendar.DAY_OF_WEEK) + "|1|190.00", cell(1));
        // Day 5 shows income, expense and running balance: 190 + 1000 − 30 = 1160. A day without
        // income, like the 20th, has no income text.
        assertEquals("5|1,000.00|30.00|1,160.00", cell(5).substring(3));
        assertEquals("20|200.00|920.00", cell(20).substring(3));
        assertEquals("31|920.00", cell(31).substring(3));
        click(cellView(5).findViewById(R.id.layoutCell));
        assertTrue(dialogText(), dialogText().contains("05/01/" + y + "|Salary|1,000.00|Cash|05/01/" + y + "|Food|30.00|Cash|1,160.00"));
        click(dialogView(R.id.buttonExport));
        assertTrue(xls("agenda_detail").endsWith("\n1|05/01/" + y + "|10:00 am|Cash|Salary||1000|0\n2|05/01/" + y + "|10:00 am|Cash|Food||0|30"));
        click(dialogView(R.id.buttonClose));
        click(a.findViewById(R.id.buttonRight));
        assertTrue(screen().contains("February, " + y));
        // February 3: 920 + 1000 (500 EUR) − 15 = 1905. After Transport −5 on the 16th, the month
        // ends at 1900.
        assertEquals("3|1,000.00|15.00|1,905.00", cell(3).substring(3));
        assertEquals("28|1,900.00", cell(28).substring(3));
        click(a.findViewById(R.id.buttonLeft));
        click(a.findViewById(R.id.buttonLeft));
        assertTrue(screen().contains("December, " + (y - 1)));
        // The opening balance of 200 less the −10 gives 190, which is also the balance shown on 1
        // January.
        assertEquals("31|10.00|190.00", cell(31).substring(3));
        click(a.findViewById(R.id.buttonRight));
        // The list view has one row per day of January; index 9 is 10 January, where 1160 − 40 =
        // 1120.
        click(a.findViewById(R.id.imageList));
        ListView list = a.findViewById(R.id.listBalances);
        assertEquals(31, list.getCount());
        assertEquals("10/01/" + y + "|0.00|40.00|1,120.00", String.join("|", texts(list.getAdapter().getView(9, null, list))));
        click(a.findViewById(R.id.imageShare));
        // The agenda sheet writes one row per day with raw numbers, from day 1 at 190 to day 31 at
        // 920.
        assertTrue(xls("agenda").startsWith("January, " + y + "\n1|0|0|190\n"));
        assertTrue(xls("agenda").endsWith("\n31|0|0|920"));
        pick(list, 9);
        assertTrue(dialogText().contains("10/01/" + y + "|Food|20.00|Bank|1,120.00"));
        Dialog detail = dialog();
        click(dialogView(R.id.buttonExport));
        // Exporting the detail of one day writes one data row after the sheet name.
        assertEquals(1, xls("agenda_detail").split("\n").length - 1);
        pick(detail.findViewById(R.id.listDetail), 0);
        click(dialogView(R.id.buttonDelete));
        click(dialogView(R.id.buttonOk));
        assertEquals(0, ((ListView) detail.findViewById(R.id.listDetail)).getCount());
        // With the day's only movement deleted, the shown balance goes back to the 1,160.00 of the
        // day before.
        assertEquals("1,160.00", text(detail.findViewById(R.id.textTotal)));
    }

    @Test
    public void agendaTogglesAndCategoryFilter() {
        open(R.id.buttonAgenda);
        click(a.findViewById(R.id.textMonth));
        pick(0);
        click(a.findViewById(R.id.imageIncome));
        assertEquals(View.INVISIBLE, cellView(5).findViewById(R.id.textCellIncome).getVisibility());
        click(a.findViewById(R.id.spinnerCategories));
        // Confirming this dialog leaves Food as an expense category of Bank, which had no
        // categories before.
        click(dialogView(R.id.buttonOk));
        assertTrue(db.existCategory("Food", "Bank", "-"));
        click(a.findViewById(R.id.spinnerCategories));
        pick("Food");
        assertEquals("Food", ((Button) a.findViewById(R.id.spinnerCategories)).getText().toString());
        // The Food filter counts only Food movements in the balance as well: 190 − 30 = 160 on day
        // 5, then −40 gives 120 from the 10th on.
        assertEquals("5|30.00|160.00", cell(5).substring(3));
        assertEquals("20|120.00", cell(20).substring(3));
        click(cellView(20).findViewById(R.id.layoutCell));
        assertFalse(dialogText().contains("Home"));
        click(dialogView(R.id.buttonClose));
        click(a.findViewById(R.id.imageIncome));
        // Turning the income toggle back on resets the filter to All and brings back the full
        // balances.
        assertEquals("All", ((Button) a.findViewById(R.id.spinnerCategories)).getText().toString());
        assertEquals("20|200.00|920.00", cell(20).substring(3));
    }

    @Test
    public void agendaMarksTodayAndSundaysWithMondayWeeks() {
        BillingService.setPurchased("pro_license");
        start();
        f.getSharedPreferences().edit().putString("week_start_day", "monday").apply();
        click(a.findViewById(R.id.buttonAgenda));
        // The day of the month is read from the first two characters of the date string, so the
        // date is assumed to start with dd.
        int today = f.strToInt(f.getDate().substring(0, 2));
        assertEquals(R.drawable.cell_agenda_today, shadowOf(background(today)).getCreatedFromResId());
        click(a.findViewById(R.id.buttonLeft));
        assertTrue(screen().contains("|Mon|Tue|Wed|Thu|Fri|Sat|Sun|"));
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        int first = month.get(Calendar.DAY_OF_WEEK);
        // With Monday first, Calendar's Sunday (1) maps to (1+5)%7+1 = 7 and Monday (2) maps to 1.
        assertEquals("c" + ((first + 5) % 7 + 1), cell(1).substring(0, 2));
        // The first Sunday of the month: if day 1 is a Sunday, (8−1)%7+1 = 1, and if day 1 is a
        // Monday, 6+1 = 7. Since sunday is at most 7, day sunday+1 always exists.
        int sunday = (8 - first) % 7 + 1;
        assertEquals("c7", cell(sunday).substring(0, 2));
        assertNotEquals(((ColorDrawable) background(sunday)).getColor(), ((ColorDrawable) background(sunday + 1)).getColor());
    }
}
