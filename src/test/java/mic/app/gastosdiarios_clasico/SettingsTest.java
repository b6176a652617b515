/*
 * Drives the Settings screen of ActivityMain under Robolectric the way a user would: open a
 * numbered settings row, click views in the resulting dialog or activity, then check the database,
 * shared preferences, shadowed system services or started intents. Each test calls start() first,
 * which boots the app through TestApp and binds db, prefs and the first selected account to that
 * fresh activity. Purchases set on BillingService before start() decide which licensed features
 * appear. The helpers find, tap and longTap reach cursor-backed ListView rows by a column value,
 * not by a fixed position.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mic.app.gastosdiarios_clasico.TestApp.*;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateWeeks;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelLanguage;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.NotificationTools;
import mic.app.gastosdiarios_clasico.utils.Theme;
import standin.billing.BillingService;

/**
 * The rows of home → Settings as a user runs them: categories, currencies, formats and transfers,
 * themes, language, password, reminder, contact, rate/about/links and help's hidden maintenance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * The activity from the latest start(); a restart replaces it, so views looked up before a
     * restart belong to the old activity.
     */
    private ActivityMain main;
    /**
     * Built on the current main in start(), so rows written here are the ones the screens under
     * test read.
     */
    private Database db;
    /**
     * The settings dialogs keep their choices here, so tests read them back after each save.
     */
    private SharedPreferences prefs;
    /**
     * The first selected account at start time; per-account category and currency checks are made
     * against it.
     */
    private String account;

    /**
     * Clears purchases before every test, so a test is licensed only if it sets purchases itself
     * before calling start().
     */
    @Before
    public void setUp() {
        BillingService.clear();
    }

    /**
     * Order matters: db and prefs are built from the new main, and account is read from that
     * database, so a second start() call, as in the theme test, rebinds all four fields.
     */
    private void start() {
        main = TestApp.start();
        db = new Database(main);
        prefs = new Functions(main).getSharedPreferences();
        account = db.getFirstSelectedAccount();
    }

    /** The position of the cursor row whose column holds value. */
    private static int find(ListView list, String column, String value) {
        // Walks every adapter position, not only the visible children, so a row scrolled off
        // screen is still found; if no row matches, the test fails with the value as the message.
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            // The match is exact and case-sensitive, and on duplicate values the first row wins.
            if (cursor.getString(cursor.getColumnIndexOrThrow(column)).equals(value)) return i;
        }
        throw new AssertionError(value);
    }

    /** Taps a cursor row as the list does: the id comes from the adapter. */
    private static void tap(ListView list, String column, String value) {
        int position = find(list, column, value);
        // Scrolling to the row first makes it a laid-out child, since getChildAt only counts views
        // currently on screen.
        list.setSelection(position);
        idle(0);
        // The child index is the position minus the first visible position: if row 12 is wanted
        // and row 10 is first on screen, child 2 is clicked. The id comes from the adapter, as on
        // a real click.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        // Lets the work posted by the click run, so the menu or dialog it opens exists before the
        // test calls pick.
        idle(50);
    }

    /**
     * Unlike tap, this calls the long-click listener directly and uses getChildAt(position)
     * without scrolling, so the row must sit on the first screen with no scroll offset.
     */
    private static void longTap(ListView list, String category) {
        int position = find(list, "category", category);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        idle(50);
    }

    /**
     * Closes the open settings dialog, backs out to home, and returns the text that follows the
     * Income label. This relies on texts() listing views in layout order, with the amount right
     * after its label.
     */
    private String homeIncome() {
        click(dialogView(R.id.buttonClose));
        main.onBackPressed();
        idle(100);
        List<String> texts = texts(main.getWindow().getDecorView());
        return texts.get(texts.indexOf(main.getString(R.string.income)) + 1);
    }

    @Test
    public void categoriesAddEditIconDeleteAndRenameFollows() {
        start();
        // A movement and a record both use Food, so the later rename to Meals can be checked in
        // table_movements and table_records, not only in table_categories.
        movement(account, "Food", "5", "-", "", "02/01/2024", false);
        db.writeRecord(0, account, "Food", "-", "5", "");
        open(main, R.id.buttonSettings);
        settingsRow(main, 1);
        ActivityEditCategories screen = next(main, ActivityEditCategories.class);
        ListView list = screen.findViewById(R.id.listCategories);
        // Starting on the income side, the list holds exactly the seeded income categories.
        click(screen.findViewById(R.id.textSelectIncome));
        assertEquals(main.getResources().getStringArray(R.array.db_categories_income).length, list.getCount());
        click(screen.findViewById(R.id.buttonAdd));
        Dialog edit = dialog();
        // A name with an apostrophe brings up a message and is not written; the next save, with a
        // plain name, goes through.
        type(edit.findViewById(R.id.editCategory), "Mom's");
        click(edit.findViewById(R.id.buttonSave));
        assertEquals(main.getString(R.string.message_attention_19), dialogTexts().get(0));
        type(edit.findViewById(R.id.editCategory), "Gifts received");
        click(edit.findViewById(R.id.buttonSave));
        assertTrue(db.existCategory("Gifts received", account, "+"));
        assertFalse(db.existCategory("Mom's", account, "+"));

        click(screen.findViewById(R.id.textSelectExpense));
        tap(list, "category", "Food");
        // In the row menu, index 0 opens the edit dialog, index 2 removes the icon and index 1
        // deletes, going by what each choice changes further down.
        pick(0);
        edit = dialog();
        type(edit.findViewById(R.id.editCategory), "Meals");
        click(edit.findViewById(R.id.imageCategory));
        RecyclerView gallery = (RecyclerView) dialogView(R.id.recyclerView);
        // The item at gallery position 3 is saved as icon symbol_03.
        click(gallery.findViewHolderForAdapterPosition(3).itemView);
        click(edit.findViewById(R.id.buttonSave));
        assertEquals("symbol_03", value("SELECT icon FROM table_categories WHERE category='Meals'"));
        assertEquals("Meals", value("SELECT category FROM table_movements"));
        assertEquals("Meals", value("SELECT category FROM table_records"));

        tap(list, "category", "Meals");
        pick(2);
        click(dialogView(R.id.buttonOk));
        assertEquals("empty_image", value("SELECT icon FROM table_categories WHERE category='Meals'"));
        // This tap is on the expense list, so the category deleted here carries the minus sign.
        tap(list, "category", "Gifts");
        pick(1);
        click(dialogView(R.id.buttonOk));
        assertFalse(db.existCategory("Gifts", account, "-"));
    }

    @Test
    public void licensedCategoriesBoughtPackCopyBulkDeleteAllAccounts() {
        // Both purchases must be set before start() for the app to see them.
        BillingService.setPurchased("pro_license");
        BillingService.setPurchased("icons_pack_2");
        start();
        click(main.findViewById(R.id.imageCertificate));
        click(dialogView(R.id.buttonOk));
        // A second account, Bank, gives the copy dialog a target and lets deletion be checked per
        // account.
        db.writeAccount(0, "Bank", "", 0, "+", "USD", 1, "bank", 0, 0, 0, 1000, 1000, true, true, false);
        open(main, R.id.buttonSettings);
        settingsRow(main, 1);
        ActivityEditCategories screen = next(main, ActivityEditCategories.class);
        ListView list = screen.findViewById(R.id.listCategories);
        tap(list, "category", "Food");
        // Menu index 3 opens the icon gallery. Its only texts are the bought pack's header and the
        // free header, so position 1 is the pack's first icon, pack2_01.
        pick(3);
        RecyclerView gallery = (RecyclerView) dialogView(R.id.recyclerView);
        assertEquals(Arrays.asList(main.getString(R.string.icons_pack_2), main.getString(R.string.pack_free)), texts(gallery));
        click(gallery.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("pack2_01", value("SELECT icon FROM table_categories WHERE category='Food'"));

        // A long tap on Car starts multi-selection and the tap on Clothing adds to it, which shows
        // the copy button.
        longTap(list, "Car");
        tap(list, "category", "Clothing");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonCopy).getVisibility());
        click(screen.findViewById(R.id.buttonCopy));
        Dialog copy = dialog();
        // OK with no target chosen brings up a message; after a target is picked, both selected
        // categories are copied to Bank.
        click(copy.findViewById(R.id.buttonOk));
        assertEquals(main.getString(R.string.message_attention_17), dialogTexts().get(0));
        click(copy.findViewById(R.id.buttonTarget));
        pick(0);
        click(copy.findViewById(R.id.buttonOk));
        assertTrue(db.existCategory("Car", "Bank", "-"));
        assertTrue(db.existCategory("Clothing", "Bank", "-"));

        longTap(list, "Car");
        // The bulk delete removes Car from Bank, while the first account keeps its own Car.
        click(screen.findViewById(R.id.buttonDelete));
        click(dialogView(R.id.buttonOk));
        assertFalse(db.existCategory("Car", "Bank", "-"));
        assertTrue(db.existCategory("Car", account, "-"));
        click(screen.findViewById(R.id.spinnerAccount));
        // Spinner index 2 selects all accounts, so the list then shows every expense category row
        // across accounts, duplicates included.
        pick(2);
        assertEquals(main.getString(R.string.account_all), text(screen.findViewById(R.id.spinnerAccount)));
        assertEquals(db.getCursor("SELECT * FROM table_categories WHERE sign='-'").getCount(), list.getCount());
    }

    @Test
    public void currencyFormatSampleAndAmountsFollow() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 2);
        ActivityCurrencyFormat screen = next(main, ActivityCurrencyFormat.class);
        TextView sample = screen.findViewById(R.id.textSample);
        // The default sample uses comma thousands, point decimals and two places.
        assertEquals("6,785.00", sample.getText().toString());
        click(screen.findViewById(R.id.textFormat2));
        click(screen.findViewById(R.id.imageSwitchSymbol));
        click(screen.findViewById(R.id.textRight));
        click(screen.findViewById(R.id.spinnerDecimals));
        // Format 2 swaps the separators, the symbol is turned on and placed to the right, and the
        // decimals choice at index 2 gives three places, so 6,785.00 becomes 6.785,000 $.
        pick(2);
        assertEquals("6.785,000 $", sample.getText().toString());
        click(screen.findViewById(R.id.imageSwitchIsoCode));
        assertEquals("6.785,000 $ USD", sample.getText().toString());
        // Currency.format follows the saved settings, not just the sample: 1234.5 becomes
        // 1.234,500 $ USD.
        assertEquals("1.234,500 $ USD", new Currency(main).format(1234.5));
    }

    @Test
    public void currenciesAddEditSelectDeleteAndDuplicateRefused() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 2);
        ActivityCurrencyFormat screen = next(main, ActivityCurrencyFormat.class);
        ListView list = screen.findViewById(R.id.listCurrencies);
        click(screen.findViewById(R.id.buttonAddCurrency));
        Dialog edit = dialog();
        // Lowercase eur is refused as an existing code, and btc is stored as BTC, so codes are
        // upper-cased before they are compared and saved.
        type(edit.findViewById(R.id.editISOCode), "eur");
        type(edit.findViewById(R.id.editSymbol), "E");
        click(edit.findViewById(R.id.buttonSave));
        assertEquals(main.getString(R.string.message_exist_iso_code), dialogTexts().get(0));
        type(edit.findViewById(R.id.editISOCode), "btc");
        click(edit.findViewById(R.id.buttonSave));
        assertEquals("E", value("SELECT symbol FROM table_currencies WHERE iso_code='BTC'"));

        tap(list, "iso_code", "EUR");
        pick(0);
        edit = dialog();
        assertEquals("EUR", text(edit.findViewById(R.id.editISOCode)));
        type(edit.findViewById(R.id.editSymbol), "EU");
        click(edit.findViewById(R.id.buttonSave));
        assertEquals("EU", value("SELECT symbol FROM table_currencies WHERE iso_code='EUR'"));
        tap(list, "iso_code", "EUR");
        // Menu index 2 selects the currency; it changes both the global ISO code and the first
        // account's code.
        pick(2);
        click(dialogView(R.id.buttonOk));
        assertEquals("EUR", db.getISOCode());
        assertEquals("EUR", db.getISOCodeFromAccount(account));

        tap(list, "iso_code", "EUR");
        pick(1);
        // Deleting the currency in use brings up a message; USD, no longer in use, is then
        // deleted.
        assertEquals(main.getString(R.string.message_attention_45), dialogTexts().get(0));
        tap(list, "iso_code", "USD");
        pick(1);
        dialogView(R.id.buttonOk).performClick();
        // EUR is tapped before the list is read again, and edited after.
        pick(list, "EUR");
        idle(400);
        // Edit, chosen after the list reloads, still opens on EUR, while USD is gone from the
        // table.
        pick(0);
        assertEquals("EUR", text(dialogView(R.id.editISOCode)));
        assertFalse(db.existISOCode("USD"));
    }

    @Test
    public void dateTimeWeekFormatsAndTransferSwitches() {
        start();
        Functions functions = new Functions(main);
        String today = functions.getDate();
        // A transfer income of 100 dated today is what homeIncome shows or hides, depending on the
        // transfer switch.
        db.writeMovement(0, account, main.getString(R.string.transfer), "100", "+", "", today, "08:30 am",
                functions.getDateIdx(today, "08:30 am"), "", "", true, true);
        open(main, R.id.buttonSettings);
        settingsRow(main, 3);
        Dialog dialog = dialog();
        click(dialog.findViewById(R.id.radioDate3));
        click(dialog.findViewById(R.id.radioTime2));
        click(dialog.findViewById(R.id.radioWeek2));
        click(dialog.findViewById(R.id.buttonClose));
        // Date option 3 shows the year first, time option 2 uses a 24-hour clock with hrs, and
        // week option 2 puts 07/01/2024, a Sunday, in week 1.
        assertEquals("2024/01/07", functions.getDateToDisplay("07/01/2024"));
        assertEquals("20:30 hrs", functions.getTimeToDisplay("08:30 pm"));
        assertEquals(1, functions.getWeekInteger("07/01/2024"));

        settingsRow(main, 4);
        // The switch toggles whether transfers count: the first click drops the 100 from home
        // Income, and the second, after reopening Settings, brings it back.
        click(dialogView(R.id.imageSwitchTransfer03));
        assertEquals("0.00", homeIncome());
        open(main, R.id.buttonSettings);
        settingsRow(main, 4);
        click(dialogView(R.id.imageSwitchTransfer03));
        assertEquals("100.00", homeIncome());
    }

    @Test
    public void themesLockedUnlessLicensedAndToolbarChangesAtOnce() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 6);
        Dialog dialog = dialog();
        // Without a license, every theme button except solid white stays unclickable.
        for (int id : new int[]{R.id.buttonGradientBlue, R.id.buttonGradientGreen, R.id.buttonGradientPink,
                R.id.buttonGradientPurple, R.id.buttonGradientRed, R.id.buttonGradientWhite,
                R.id.buttonGradientYellow, R.id.buttonSolidBlue, R.id.buttonSolidGreen, R.id.buttonSolidPink,
                R.id.buttonSolidPurple, R.id.buttonSolidRed, R.id.buttonSolidYellow}) {
            assertFalse(dialog.findViewById(id).isClickable());
        }
        TextView title = main.findViewById(R.id.textTitle);
        int before = title.getCurrentTextColor();
        click(dialog.findViewById(R.id.buttonSolidWhite));
        assertEquals("solid_white", prefs.getString("color_app", ""));
        assertEquals(new Theme(main, title).getHeaderTextColor(), title.getCurrentTextColor());
        // The toolbar title recolors at once, without a restart, to the color Theme gives for the
        // new choice.
        assertFalse(before == title.getCurrentTextColor());

        // The purchase only takes effect through a new start(), which rebuilds the activity with
        // the gradient buttons active.
        BillingService.setPurchased("pro_license");
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 6);
        click(dialogView(R.id.buttonGradientBlue));
        assertEquals("gradient_blue", prefs.getString("color_app", ""));
    }

    @Test
    public void languageStoredAndLocaleSet() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 7);
        ListView list = dialog().findViewById(R.id.listView);
        int german = 0;
        while (!((ModelLanguage) list.getItemAtPosition(german)).getCode().equals("de")) german++;
        pick(german);
        assertEquals("de", prefs.getString("application_language", ""));
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // getString now resolves in German, so this equality shows the title was redrawn in the
        // new locale.
        assertEquals(main.getString(R.string.title_settings), text(main.findViewById(R.id.textTitle)));
        settingsRow(main, 7);
        // Index 0 stores an empty language, and the locale goes back to the system one.
        pick(0);
        assertEquals("", prefs.getString("application_language", "-"));
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0),
                main.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void passwordRefusedWithSpaceOrMismatchThenSavedAndDisabled() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 10);
        Dialog dialog = dialog();
        click(dialog.findViewById(R.id.textEnabled));
        type(dialog.findViewById(R.id.editPassword1), "my pass");
        type(dialog.findViewById(R.id.editPassword2), "my pass");
        click(dialog.findViewById(R.id.buttonSave));
        // A password containing a space brings up a message; mismatched entries then bring up
        // another, and neither sets password_enabled.
        assertEquals(main.getString(R.string.message_attention_08), dialogTexts().get(0));
        type(dialog.findViewById(R.id.editPassword1), "1234");
        type(dialog.findViewById(R.id.editPassword2), "1243");
        click(dialog.findViewById(R.id.buttonSave));
        assertEquals(main.getString(R.string.message_attention_09), dialogTexts().get(0));
        assertFalse(prefs.getBoolean("password_enabled", false));
        // Only the second field is retyped; the first still holds 1234.
        type(dialog.findViewById(R.id.editPassword2), "1234");
        type(dialog.findViewById(R.id.editEmail), "me@example.com");
        click(dialog.findViewById(R.id.imageBiometric));
        click(dialog.findViewById(R.id.buttonSave));
        assertTrue(prefs.getBoolean("password_enabled", false));
        assertTrue(prefs.getBoolean("password_biometric", false));
        assertEquals("1234", prefs.getString("password", ""));
        assertEquals("me@example.com", prefs.getString("password_email", ""));

        settingsRow(main, 10);
        dialog = dialog();
        click(dialog.findViewById(R.id.textDisabled));
        click(dialog.findViewById(R.id.buttonSave));
        assertFalse(prefs.getBoolean("password_enabled", true));
        // Disabling also blanks the stored password; the default "-" shows the key holds an empty
        // string rather than being absent.
        assertEquals("", prefs.getString("password", "-"));
    }

    @Test
    public void passwordSavedInSettingsIsAskedAtTheNextStart() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 10);
        click(dialogView(R.id.textEnabled));
        type(dialogView(R.id.editPassword1), "4321");
        type(dialogView(R.id.editPassword2), "4321");
        click(dialogView(R.id.buttonSave));

        // The next start asks for the password, and cancelling finishes that activity.
        ActivityMain closed = TestApp.start();
        click(dialogView(R.id.buttonCancel));
        assertTrue(closed.isFinishing());

        main = TestApp.start();
        Dialog question = dialog();
        type(question.findViewById(R.id.editPassword), "1234");
        click(question.findViewById(R.id.buttonOk));
        // A wrong password leaves the question open and home unbuilt, so buttonSettings stays
        // absent until the right one is typed.
        assertEquals(main.getString(R.string.message_attention_10), dialogTexts().get(0));
        assertTrue(question.isShowing());
        assertNull(main.findViewById(R.id.buttonSettings));
        type(question.findViewById(R.id.editPassword), "4321");
        click(question.findViewById(R.id.buttonOk));
        assertFalse(question.isShowing());

        open(main, R.id.buttonSettings);
        settingsRow(main, 10);
        click(dialogView(R.id.textDisabled));
        click(dialogView(R.id.buttonSave));
        main = TestApp.start();
        // After disabling, a fresh start goes straight to home.
        assertNotNull(main.findViewById(R.id.buttonSettings));
    }

    @Test
    public void reminderSetsDailyAlarmThatNotifiesAndCancels() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 12);
        Dialog dialog = dialog();
        click(dialog.findViewById(R.id.imageHoursUp));
        // One step up in hours and one down in minutes gives the stored 21:29.
        click(dialog.findViewById(R.id.imageMinutesDown));
        click(dialog.findViewById(R.id.buttonSave));
        assertTrue(prefs.getBoolean("notifications_enabled", false));
        assertEquals(21, prefs.getInt("notification_hours", 0));
        assertEquals(29, prefs.getInt("notification_minutes", 0));
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // The trigger time is read back in the local calendar to check hour and minute; the repeat
        // interval must be one day.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(29, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Firing the alarm must post a notification on the app's channel.
        alarms.fireAlarm(alarm);
        idle(0);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertEquals(NotificationTools.CHANNEL_ID, shadowOf(notifications).getAllNotifications().get(0).getChannelId());

        settingsRow(main, 12);
        dialog = dialog();
        // Turning the switch off and saving clears the flag and cancels the scheduled alarm.
        click(dialog.findViewById(R.id.imageSwitch));
        click(dialog.findViewById(R.id.buttonSave));
        assertFalse(prefs.getBoolean("notifications_enabled", true));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void contactMailsSuggestionAndTranslation() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 14);
        ActivityDevelopment screen = next(main, ActivityDevelopment.class);
        click(screen.findViewById(R.id.buttonFAQ));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        click(screen.findViewById(R.id.buttonSuggestions));
        // Suggestions shows a notice first; the mail dialog's Send stays disabled until the body
        // has text.
        click(dialogView(R.id.buttonOk));
        Dialog mail = dialog();
        assertFalse(mail.findViewById(R.id.buttonSend).isEnabled());
        type(mail.findViewById(R.id.editBody), "Nice app");
        click(mail.findViewById(R.id.buttonSend));
        // The send intent is wrapped in a chooser, so ACTION_SEND is read from EXTRA_INTENT; the
        // body starts with the user's text, and more follows it.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{main.getString(R.string.support_email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Nice app"));

        click(screen.findViewById(R.id.buttonTranslations));
        Dialog translate = dialog();
        type(translate.findViewById(R.id.editString), "Hola");
        click(translate.findViewById(R.id.buttonSend));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        click(screen.findViewById(R.id.buttonTranslations));
        translate = dialog();
        click(translate.findViewById(R.id.buttonString));
        // A source string is picked, and sending it unchanged brings up a message; after an edit,
        // the mail text ends with the source and the new text in quotes, joined by an arrow line.
        pick(0);
        String original = text(translate.findViewById(R.id.editString));
        click(translate.findViewById(R.id.buttonSend));
        assertEquals(main.getString(R.string.message_attention_15), dialogTexts().get(0));
        type(translate.findViewById(R.id.editString), "Hola");
        click(translate.findViewById(R.id.buttonSend));
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("'" + original + "' \n->\n'Hola'"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void tabletLandscapeShowsContactAndHelpInDialogs() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 14);
        // On the tablet layout, Contact opens as a dialog over main, so intents are read from
        // main's shadow; Help is also a dialog and starts no activity.
        assertTrue(dialogTexts().contains(main.getString(R.string.lbl_contributions)));
        click(dialogView(R.id.buttonTranslations));
        type(dialogView(R.id.editString), "Hola");
        click(dialogView(R.id.buttonSend));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        settingsRow(main, 18);
        assertEquals(main.getString(R.string.title_help), dialogTexts().get(0));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rateAboutPrivacyAndTerms() {
        start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 16);
        // Once confirmed, Rate opens the store page for this package.
        click(dialogView(R.id.buttonOk));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        settingsRow(main, 17);
        // About shows the version with the free label, since no license was bought.
        assertTrue(dialogTexts().contains("1.0 - " + main.getString(R.string.free)));
        settingsRow(main, 19);
        // The last two rows each open a web page.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://"));
        settingsRow(main, 20);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://"));
    }

    @Test
    public void helpHiddenMaintenanceRenamesTransfersFixesDateIdxAndWeeks() {
        start();
        // The Transfer category in English, the date index x and, after the update, week 99 give
        // each maintenance task something to repair.
        db.writeMovement(0, account, "Transfer", "5", "-", "", "15/01/2020", "08:30 pm", "x", "", "", true, false);
        db.update("table_movements", "week", "99", "");
        open(main, R.id.buttonSettings);
        settingsRow(main, 18);
        ActivityHelp help = next(main, ActivityHelp.class);
        // Three clicks on a help text unlock each hidden task; text2 sets the transfer flag on
        // these rows and renames them to the localized transfer name.
        for (int i = 0; i < 3; i++) click(help.findViewById(R.id.text2));
        click(dialogView(R.id.buttonOk));
        assertEquals("1", value("SELECT transfer FROM table_movements"));
        assertEquals(main.getString(R.string.transfer), value("SELECT category FROM table_movements"));

        for (int i = 0; i < 3; i++) click(help.findViewById(R.id.text_movement_list));
        // The date index rebuild runs without a confirmation: 15/01/2020 at 08:30 pm becomes
        // 20200115203000, year, month and day followed by 24-hour time with seconds.
        idle(300);
        assertEquals("20200115203000", value("SELECT date_idx FROM table_movements"));

        for (int i = 0; i < 3; i++) click(help.findViewById(R.id.text_report_by_date));
        click(dialogView(R.id.buttonOk));
        ActivityUpdateWeeks weeks = next(help, ActivityUpdateWeeks.class);
        // Polls up to 40 times, idling 50 each time, until the weeks activity finishes on its own;
        // it must recompute the week and start no other activity.
        for (int i = 0; i < 40 && !weeks.isFinishing(); i++) idle(50);
        assertTrue(weeks.isFinishing());
        assertEquals(String.valueOf(new Functions(main).getWeekInteger("15/01/2020")), value("SELECT week FROM table_movements"));
        assertNull(shadowOf(weeks).getNextStartedActivity());
    }
}
