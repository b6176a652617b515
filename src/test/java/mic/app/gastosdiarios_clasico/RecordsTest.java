/*
 * Drives record entry and the movement list as a user would: adding income and expenses, filtering
 * and searching the list, the row menu's delete, edit and copy, the editor for transfers and
 * unknown ids, photos from camera and gallery, spreadsheet export and amount checks. Helpers build
 * a fixed data set across Cash, Bank and an unselected Card in January and February 2025, plus a
 * Cash-to-Bank transfer. start, tap, menu and leaveAndReturn move through screens and the activity
 * lifecycle. Results are checked on the shown list, whose details and balance assertList compares,
 * and on table_movements rows read back through rows.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.TestApp.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.billing.BillingService;

/**
 * Records: add income/expense, movement list, row menu, edit, photos and export, driven as a user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordsTest {

    /**
     * Both are set by start, which every test calls before anything else.
     */
    private ActivityMain main;
    private Database db;

    @Before
    public void setUp() {
        BillingService.clear();
    }

    /**
     * db is bound to the activity just started.
     */
    private void start() {
        main = TestApp.start();
        db = new Database(main);
    }

    /** Movements in three accounts (Card not selected) and two months. */
    private void enterMovements() {
        // Bank is selected and Card is not, so Card's Snack stays out of the January total: 1000 −
        // 30 − 20 − 7 = 943.
        db.writeAccount(0, "Bank", "", 0, "+", "USD", 1, "bank", 0, 0, 0, 0, 0, true, true, true);
        db.writeAccount(0, "Card", "", 0, "+", "USD", 1, "card", 0, 0, 0, 0, 0, true, true, false);
        // Gives Bank its own categories so Food and Transport exist for it.
        db.createCategories("Bank");
        movement("Cash", "Salary", "1000", "+", "January pay", "05/01/2025", false);
        movement("Cash", "Food", "30", "-", "Lunch", "10/01/2025", false);
        movement("Bank", "Food", "20", "-", "Dinner", "15/01/2025", false);
        movement("Bank", "Transport", "7", "-", "Bus", "20/01/2025", false);
        movement("Card", "Food", "9", "-", "Snack", "21/01/2025", false);
        movement("Cash", "Food", "50", "-", "Market", "03/02/2025", false);
    }

    /** A transfer of 100 from Cash to Bank: two rows sharing one date_idx. */
    private void transfer() {
        // Both halves reuse one date_idx obtained for that date and time; deleting either half
        // from the menu removes both.
        String dateIdx = db.getUniqueDateIdx("12/01/2025", "11:00 am");
        db.writeMovement(0, "Cash", "Transfer", "100", "-", "To bank", "12/01/2025", "11:00 am", dateIdx, "", "", true, true);
        db.writeMovement(0, "Bank", "Transfer", "100", "+", "To bank", "12/01/2025", "11:00 am", dateIdx, "", "", true, true);
    }

    /** The list shows these details in order and, once summed, this total. */
    private void assertList(View screen, double total, String... details) {
        // Waits up to 40 × 50 ms for the balance to be filled before reading the list.
        for (int i = 0; i < 40 && text(screen.findViewById(R.id.textBalance)).isEmpty(); i++) idle(50);
        ListView list = screen.findViewById(R.id.listMovements);
        List<String> shown = new ArrayList<>();
        // Every row is built through the adapter instead of reading laid-out children, so rows off
        // screen count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.textDetail)));
        }
        // Order matters: the details must match the given sequence exactly.
        assertEquals(Arrays.asList(details), shown);
        assertEquals(money(total), text(screen.findViewById(R.id.textBalance)));
    }

    /** Opens the movement list on January 2025. */
    private View openJanuary() {
        View screen = open(main, R.id.buttonMovementList);
        // Month and year are picked by their shown text.
        tap(screen, R.id.spinnerMonth);
        pick("January");
        tap(screen, R.id.spinnerYear);
        pick("2025");
        return screen;
    }

    /** Taps the list row showing detail and then the menu's button. */
    private View menu(View screen, String detail, int button) {
        // The row is picked by its detail text; the button is then tapped inside the menu dialog
        // that opens.
        pick(screen.findViewById(R.id.listMovements), detail);
        return tap(dialog().getWindow().getDecorView(), button);
    }

    private Activity edit(Intent intent) {
        // Builds ActivityEditRecords from the given intent and runs it through setup, as a started
        // intent would.
        return Robolectric.buildActivity(ActivityEditRecords.class, intent).setup().get();
    }

    /** Taps the view and gives back the dialog shown last, if any. */
    private static View tap(View root, int id) {
        // Returns null when no dialog has been shown.
        click(root.findViewById(id));
        return dialog() == null ? null : dialog().getWindow().getDecorView();
    }

    /** The main screen is left for another activity and comes back. */
    private void leaveAndReturn() {
        // Calls the lifecycle callbacks in the order Android runs them when another activity
        // covers this one and then closes, so the resume work runs without a second activity.
        for (String step : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume", "onPostResume"}) {
            ReflectionHelpers.callInstanceMethod(main, step);
        }
        idle(0);
    }

    private Cursor rows(String where) {
        // where is pasted into the SQL as given; rows come in _id order, and the cursor is left on
        // the first row so one-row reads work at once.
        Cursor cursor = db.getCursor("SELECT * FROM table_movements WHERE " + where + " ORDER BY _id");
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void addExpense() {
        start();
        View screen = open(main, R.id.buttonAddExpenses);
        View dialog = tap(screen, R.id.imageCalculator);
        // Calculator: 12 × 3 confirmed with OK puts 36 in the amount.
        press(dialog, "1", "2", "×", "3", main.getString(R.string.files_ok));
        assertEquals("36", text(screen.findViewById(R.id.editAmount)));
        tap(screen, R.id.spinnerCategory);
        pick("Food");
        dialog = tap(screen, R.id.spinnerDate);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2025, 0, 20);
        press(dialog, main.getString(R.string.files_ok));
        // Hour 0 shows as 12 am; reopening the picker and confirming again must keep it.
        dialog = tap(screen, R.id.spinnerTime);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(0);
        press(dialog, main.getString(R.string.lbl_ok));
        press(tap(screen, R.id.spinnerTime), main.getString(R.string.lbl_ok));
        assertTrue(text(screen.findViewById(R.id.spinnerTime)).matches("12:\\d\\d am"));
        // 21:05 is stored as 09:05 pm and in date_idx as 20250120210500, year, month, day and time
        // digits in order; 20 January falls in fortnight 2.
        dialog = tap(screen, R.id.spinnerTime);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(21);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentMinute(5);
        press(dialog, main.getString(R.string.lbl_ok));
        type(screen.findViewById(R.id.editDetail), "Lunch");
        click(screen.findViewById(R.id.buttonSave));

        Cursor row = rows("1=1");
        assertEquals(1, row.getCount());
        Functions functions = new Functions(main);
        assertEquals("Cash|Food|36.0|-|Lunch|20/01/2025|09:05 pm|20250120210500|2025|1|" + functions.getWeekInteger("20/01/2025") + "|2|USD",
                String.join("|", db.getString(row, "account"), db.getString(row, "category"), String.valueOf(db.getDouble(row, "amount")),
                        db.getString(row, "sign"), db.getString(row, "detail"), db.getString(row, "date"), db.getString(row, "time"),
                        db.getString(row, "date_idx"), db.getString(row, "year"), db.getString(row, "month"),
                        db.getString(row, "week"), db.getString(row, "fortnight"), db.getString(row, "iso_code")));
        // The save shows message_toast_01, clears the amount, puts the category back to its prompt
        // and leaves saved_expenses at 2.
        assertEquals(main.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen.findViewById(R.id.editAmount)));
        assertEquals(main.getString(R.string.spinner_category), text(screen.findViewById(R.id.spinnerCategory)));
        assertEquals(2, functions.getSharedPreferences().getInt("saved_expenses", 1));
    }

    @Test
    public void addIncomeTakesNewCategoryAndAsksRating() {
        start();
        View screen = open(main, R.id.buttonAddIncome);
        SharedPreferences preferences = new Functions(main).getSharedPreferences();
        // saved_expenses starts at 20 so the save below reaches the rating prompt.
        preferences.edit().putInt("saved_expenses", 20).apply();
        type(screen.findViewById(R.id.editAmount), "500");
        // Saving with no category is refused with message_attention_11.
        View dialog = tap(screen, R.id.buttonSave);
        assertTrue(texts(dialog).contains(main.getString(R.string.message_attention_11)));
        dialog().dismiss();

        // The categories button starts ActivityEditCategories; the test builds it from that
        // intent, adds Bonus, finishes it and replays the return, after which the spinner shows
        // Bonus.
        tap(screen, R.id.buttonCategories);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEditCategories.class.getName(), intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(ActivityEditCategories.class, intent).setup().get();
        dialog = tap(editor.getWindow().getDecorView(), R.id.buttonAdd);
        type(dialog.findViewById(R.id.editCategory), "Bonus");
        tap(dialog, R.id.buttonSave);
        editor.finish();
        leaveAndReturn();
        assertEquals("Bonus", text(screen.findViewById(R.id.spinnerCategory)));

        // The save stores +500 under Bonus and shows the rating dialog; cancelling leaves
        // goal_to_ask at 40 and saved_expenses at 21.
        dialog = tap(screen, R.id.buttonSave);
        Cursor row = rows("category='Bonus'");
        assertEquals("+500.0", db.getString(row, "sign") + db.getDouble(row, "amount"));
        assertTrue(texts(dialog).contains(main.getString(R.string.lbl_rate_1)));
        tap(dialog, R.id.buttonCancel);
        assertEquals(40, preferences.getInt("goal_to_ask", 20));
        assertEquals(21, preferences.getInt("saved_expenses", 1));
    }

    @Test
    public void movementListFilters() {
        start();
        enterMovements();
        View screen = openJanuary();
        // Only January of the selected accounts: 1000 − 30 − 20 − 7 = 943.
        assertList(screen, 943, "January pay", "Lunch", "Dinner", "Bus");
        // The order button reverses the list.
        tap(screen, R.id.imageOrder);
        assertList(screen, 943, "Bus", "Dinner", "Lunch", "January pay");
        // Two direct clicks turn the income filter off and on again, leaving the list unchanged;
        // one more tap hides incomes, and the balance becomes the expense sum 30 + 20 + 7 = 57.
        screen.findViewById(R.id.imageIncome).performClick();
        screen.findViewById(R.id.imageIncome).performClick();
        assertList(screen, 943, "Bus", "Dinner", "Lunch", "January pay");
        tap(screen, R.id.imageIncome);
        assertList(screen, 57, "Bus", "Dinner", "Lunch");
        tap(screen, R.id.spinnerCategories);
        // Food only: 30 + 20 = 50.
        pick("Food");
        assertList(screen, 50, "Dinner", "Lunch");
        // Search with no text shows nothing; typing pay finds January pay despite the Food and
        // income filters, and cancelling restores the Food list.
        tap(screen, R.id.imageSearch);
        assertList(screen, 0);
        type(screen.findViewById(R.id.editSearch), "pay");
        assertList(screen, 1000, "January pay");
        tap(screen, R.id.imageCancel);
        assertList(screen, 50, "Dinner", "Lunch");
        // A category whose name holds an apostrophe must be selectable and list its movement.
        db.writeCategory(0, "Cash", "Kid's", "symbol_01", "-", false);
        movement("Cash", "Kid's", "3", "-", "Toys", "25/01/2025", false);
        tap(screen, R.id.spinnerCategories);
        pick("Kid's");
        assertList(screen, 3, "Toys");
    }

    @Test
    public void menuDeletesTransferAndRow() {
        start();
        enterMovements();
        transfer();
        View screen = openJanuary();
        // The transfer leaves 943 unchanged, since −100 from Cash and +100 to Bank cancel out.
        assertList(screen, 943, "January pay", "Lunch", "To bank", "To bank", "Dinner", "Bus");
        View dialog = menu(screen, "To bank", R.id.buttonDelete);
        assertTrue(texts(dialog).contains(main.getString(R.string.files_delete_question)));
        tap(dialog, R.id.buttonOk);
        assertList(screen, 943, "January pay", "Lunch", "Dinner", "Bus");
        // Cancel keeps Lunch; OK removes it, so the total becomes 943 + 30 = 973 and 6 + 2 − 2 − 1
        // = 5 rows remain.
        tap(menu(screen, "Lunch", R.id.buttonDelete), R.id.buttonCancel);
        tap(menu(screen, "Lunch", R.id.buttonDelete), R.id.buttonOk);
        assertList(screen, 973, "January pay", "Dinner", "Bus");
        assertEquals(5, rows("1=1").getCount());
    }

    @Test
    public void menuEditsAndCopies() {
        BillingService.setPurchased("pro_license");
        start();
        enterMovements();
        View screen = openJanuary();
        // The id is read before editing so the same row can be checked afterwards.
        long id = db.getInteger(rows("detail='Lunch'"), "_id");
        menu(screen, "Lunch", R.id.buttonEdit);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The edit intent carries the row id with copy_record false.
        assertEquals(id, intent.getLongExtra("id", 0));
        assertFalse(intent.getBooleanExtra("copy_record", true));
        Activity editor = edit(intent);
        View form = editor.getWindow().getDecorView();
        assertEquals("Cash|Food|Lunch|10/01/2025", String.join("|", text(form.findViewById(R.id.spinnerAccount)),
                text(form.findViewById(R.id.spinnerCategory)), text(form.findViewById(R.id.editDetail)), text(form.findViewById(R.id.spinnerDate))));
        type(form.findViewById(R.id.editAmount), "45.5");
        tap(form, R.id.spinnerAccount);
        pick("Bank");
        // After the account switch, saving is refused with message_attention_03 until a category
        // is picked.
        assertTrue(texts(tap(form, R.id.buttonSave)).contains(main.getString(R.string.message_attention_03)));
        tap(form, R.id.spinnerCategory);
        pick("Transport");
        // (2025, 1, 2) is 2 February, so the stored month becomes 2 and the row leaves the January
        // list: 943 + 30 = 973.
        View dialog = tap(form, R.id.spinnerDate);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2025, 1, 2);
        press(dialog, main.getString(R.string.files_ok));
        type(form.findViewById(R.id.editDetail), "Taxi");
        tap(form, R.id.buttonSave);
        assertTrue(editor.isFinishing());
        Cursor row = rows("_id=" + id);
        assertEquals("Bank|Transport|45.5|Taxi|02/02/2025|2", String.join("|", db.getString(row, "account"),
                db.getString(row, "category"), String.valueOf(db.getDouble(row, "amount")), db.getString(row, "detail"),
                db.getString(row, "date"), db.getString(row, "month")));
        leaveAndReturn();
        assertList(screen, 973, "January pay", "Dinner", "Bus");

        // Copy opens the editor with copy_record true and the copy title; saving 25 adds a row and
        // keeps the original 20.
        menu(screen, "Dinner", R.id.buttonCopy);
        intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("copy_record", false));
        form = edit(intent).getWindow().getDecorView();
        assertEquals(main.getString(R.string.copy), text(form.findViewById(R.id.textTitle)));
        type(form.findViewById(R.id.editAmount), "25");
        tap(form, R.id.buttonSave);
        assertEquals("20.0,25.0,", amounts("detail='Dinner'"));
    }

    /**
     * Amounts of the matching rows in _id order, each followed by a comma, so two rows read as
     * 20.0,25.0,.
     */
    private String amounts(String where) {
        Cursor cursor = rows(where);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) text.append(db.getDouble(cursor, "amount")).append(",");
        return text.toString();
    }

    @Test
    public void editTransferAndUnknownRecord() {
        start();
        enterMovements();
        transfer();
        // Opens the first transfer half directly by its id.
        View form = edit(new Intent(main, ActivityEditRecords.class)
                .putExtra("id", (long) db.getInteger(rows("transfer=1"), "_id"))).getWindow().getDecorView();
        // Tapping a transfer's category shows message_transfer_01.
        View dialog = tap(form, R.id.spinnerCategory);
        assertTrue(texts(dialog).contains(main.getString(R.string.message_transfer_01)));
        type(form.findViewById(R.id.editAmount), "150");
        type(form.findViewById(R.id.editDetail), "Savings");
        tap(form, R.id.buttonSave);
        // Saving one half updates both rows of the transfer to 150 and Savings.
        assertEquals("150.0,150.0,", amounts("detail='Savings' AND transfer=1"));

        // Id 99 matches no row: the editor shows message_error_try_again with the id and finishes
        // on OK.
        Activity editor = edit(new Intent(main, ActivityEditRecords.class).putExtra("id", 99L));
        dialog = dialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.message_error_try_again) + "|id = 99", text(dialog.findViewById(R.id.textLine1)) + "|" + text(dialog.findViewById(R.id.textLine2)));
        tap(dialog, R.id.buttonOk);
        assertTrue(editor.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosFromCameraAndGalleryAreKeptWithTheRecord() throws Exception {
        start();
        View screen = open(main, R.id.buttonAddExpenses);
        ShadowActivity shadow = shadowOf(main);
        // The camera asks for permission first; the request is answered as granted through the
        // activity's callback, after which the capture intent starts with an output URI under
        // FileManager.AUTHORITY.
        tap(screen, R.id.buttonCamera);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(FileManager.AUTHORITY, output.getAuthority());
        String shot = output.getLastPathSegment();
        // A capture is imitated by writing one byte under the URI's file name in the temporary
        // folder before the OK result.
        Files.write(new File(FileManager.getFolder(main, FileManager.FOLDER_TEMPORARY), shot).toPath(), new byte[]{1});
        shadow.receiveResult(camera, Activity.RESULT_OK, null);

        tap(screen, R.id.buttonGallery);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result points at a one-byte file in the cache directory.
        File picked = new File(main.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{2});
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(0);
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.layoutPhotos)).getChildCount());

        type(screen.findViewById(R.id.editAmount), "12");
        tap(screen, R.id.spinnerCategory);
        pick("Food");
        tap(screen, R.id.buttonSave);
        // Saving empties the photo strip, stores the names comma-separated in picture with the
        // camera shot first, puts every file in the photos folder, and leaves the temporary folder
        // empty.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.layoutPhotos)).getChildCount());
        String[] names = db.getString(rows("1=1"), "picture").split(",");
        assertEquals(shot, names[0]);
        for (String name : names) {
            assertTrue(new File(FileManager.getFolder(main, FileManager.FOLDER_PHOTOS), name).exists());
        }
        assertEquals(0, FileManager.getFolder(main, FileManager.FOLDER_TEMPORARY).list().length);
        // Id 1 is the row just saved in this fresh database; its editor shows both photos.
        Activity editor = edit(new Intent(main, ActivityEditRecords.class).putExtra("id", 1L));
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.layoutPhotos)).getChildCount());
        // With media permission denied, the gallery button requests it with code 1004, and a
        // denied answer shows message_information_13.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        tap(editor.getWindow().getDecorView(), R.id.buttonGallery);
        assertEquals(1004, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(1004, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogTexts().contains(main.getString(R.string.message_information_13)));
    }

    @Test
    public void exportSharesTheListAsSpreadsheet() throws Exception {
        start();
        enterMovements();
        View screen = open(main, R.id.buttonMovementList);
        // Sharing before a month is chosen shows message_attention_23 and starts nothing.
        View dialog = tap(screen, R.id.imageShare);
        assertTrue(texts(dialog).contains(main.getString(R.string.message_attention_23)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        tap(screen, R.id.spinnerMonth);
        pick("January");
        tap(screen, R.id.spinnerYear);
        pick("2025");
        // With January 2025 chosen, share starts a chooser around an ACTION_SEND of an Excel file
        // served from FileManager.AUTHORITY; the test opens that file in the export folder with
        // JXL.
        tap(screen, R.id.imageShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " application/vnd.ms-excel", send.getAction() + " " + send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileManager.AUTHORITY, uri.getAuthority());
        Sheet sheet = Workbook.getWorkbook(new File(FileManager.getFolder(main, FileManager.FOLDER_EXPORT),
                uri.getLastPathSegment())).getSheet(0);
        // Five rows: row 0 plus the four January movements of the selected accounts, with January
        // pay first at row 1.
        assertEquals(5, sheet.getRows());
        StringBuilder row = new StringBuilder();
        for (Cell cell : sheet.getRow(1)) row.append(cell.getContents()).append("|");
        assertEquals("1|05/01/2025|10:00 am|Cash|Salary|January pay|1000|0|", row.toString());

        SharedPreferences preferences = new Functions(main).getSharedPreferences();
        // With dropbox_continue set, returning to the activity opens the chooser again and clears
        // the flag.
        preferences.edit().putBoolean("dropbox_continue", true).apply();
        leaveAndReturn();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(preferences.getBoolean("dropbox_continue", true));
    }

    @Test
    public void saveRejectsBadAmountsAndCalculatorErrors() {
        start();
        View screen = open(main, R.id.buttonAddExpenses);
        tap(screen, R.id.spinnerCategory);
        pick("Food");
        TextView amount = screen.findViewById(R.id.editAmount);
        // Empty, zero, negative and multi-point amounts are each refused with
        // message_attention_01; the second line, checked after the last case, reads
        // message_attention_46.
        for (String bad : new String[]{"", "0", "-5", "1.2.3"}) {
            amount.setText(bad);
            View dialog = tap(screen, R.id.buttonSave);
            assertEquals(main.getString(R.string.message_attention_01), text(dialog.findViewById(R.id.textLine1)));
        }
        assertEquals(main.getString(R.string.message_attention_46), text(dialogView(R.id.textLine2)));
        amount.setText("7");
        View calculator = tap(screen, R.id.imageCalculator);
        // Dividing by zero shows files_error; OK then leaves the amount at its earlier 7, and
        // nothing is saved.
        press(calculator, "÷", "0", "=");
        assertEquals(main.getString(R.string.files_error), text(calculator.findViewById(R.id.textDisplay)));
        press(calculator, main.getString(R.string.files_ok));
        assertEquals("7", amount.getText().toString());
        assertEquals(0, rows("1=1").getCount());
        // A comma decimal is accepted and stored as 12.5.
        amount.setText("12,5");
        tap(screen, R.id.buttonSave);
        assertEquals(12.5, db.getDouble(rows("1=1"), "amount"), 0);
    }

    @Test
    public void disabledFiltersAreNoticedAndListEverything() {
        start();
        enterMovements();
        // With filters_enabled off the list warns and shows every movement of every month and
        // account; its total 893 is 1000 − 30 − 20 − 7 − 50, so Card's listed Snack of 9 does not
        // change it.
        new Functions(main).getSharedPreferences().edit().putBoolean("filters_enabled", false).apply();
        View screen = open(main, R.id.buttonMovementList);
        assertTrue(dialogTexts().contains("The filters are disabled"));
        assertList(screen, 893, "January pay", "Lunch", "Dinner", "Bus", "Snack", "Market");
    }
}
