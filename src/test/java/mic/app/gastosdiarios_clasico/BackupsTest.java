/*
 * Robolectric tests that start the app several times through TestApp, then check the files in the
 * backups folder FileManager returns, restore from the database screen and from the start dialog,
 * and the Dropbox link and upload screen. Only the Dropbox tests grant the licence. Each test
 * seeds movements through the shared movement helper, because with no movements nothing is backed
 * up.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios_clasico.TestApp.*;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDropboxSettings;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.billing.BillingService;

/**
 * Backups at start, their list and restore, the folder cleanup at start and the Dropbox upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupsTest {

    /**
     * Application context used outside any activity, for files, preferences and strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Functions functions = new Functions(context);
    private File backups;

    @Before
    public void setUp() {
        BillingService.clear();
        backups = FileManager.getFolder(context, FileManager.FOLDER_BACKUPS);
    }

    private void addMovement(String detail) {
        // Every seeded movement is a 10 expense in the default Cash account dated today; only the
        // detail differs, so a restore can be told apart.
        movement(context.getString(R.string.cash), "Food", "10", "-", detail, functions.getDate(), false);
    }

    private String details() {
        // Joins all details with commas; SQLite returns NULL when the table has no rows.
        return value("SELECT group_concat(detail) FROM table_movements");
    }

    @Test
    public void startWritesOneBackupAWeek() throws Exception {
        addMovement("a");
        TestApp.start();
        assertEquals(1, backups.list().length);
        TestApp.start();
        // A second start in the same week writes no new file.
        assertEquals(1, backups.list().length);
        int week = functions.getWeekInteger(functions.getDate());
        // Storing next week's number as the last backup week makes the start see a different week,
        // so it backs up again and writes the current week back.
        functions.getSharedPreferences().edit().putInt("automatic_backup_weekly", week + 1).apply();
        // The one-second pause gives the second backup a different name, since the names carry the
        // time down to the second.
        Thread.sleep(1000);
        TestApp.start();
        assertEquals(2, backups.list().length);
        assertEquals(week, functions.getSharedPreferences().getInt("automatic_backup_weekly", 0));
    }

    @Test
    public void databaseScreenRestoresTheChosenBackup() {
        addMovement("kept");
        ActivityMain main = TestApp.start();
        // "lost" is added after the start-up backup, so restoring that backup must drop it.
        addMovement("lost");
        open(main, R.id.buttonSettings);
        // Row 9 of the settings screen opens ActivityDatabase.
        settingsRow(main, 9);
        Activity screen = next(main, ActivityDatabase.class);
        String name = backups.list()[0];
        assertTrue(texts(screen.getWindow().getDecorView()).get(1).startsWith(name + "\n"));
        click(((LinearLayout) screen.findViewById(R.id.layoutRows)).getChildAt(0));
        click(dialogView(R.id.buttonOk));
        assertEquals(context.getString(R.string.message_information_02), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", details());
    }

    @Test
    public void homeOffersTheBackupWhenNoMovementsAreLeft() {
        addMovement("kept");
        TestApp.start();
        // The where clause "1" deletes every movement; the next start finds none and offers the
        // backup in a dialog.
        new Database(context).delete("table_movements", "1");
        ActivityMain main = TestApp.start();
        click(dialogView(R.id.buttonOk));
        assertEquals("kept", details());
        // -10.00 on the home screen shows the restored expense is counted again.
        assertTrue(texts(main.getWindow().getDecorView()).contains("-10.00"));
    }

    @Test
    public void withoutMovementsNothingIsBackedUpNorOffered() {
        ActivityMain main = TestApp.start();
        // Two starts with no movements still leave the folder empty.
        TestApp.start();
        assertEquals(0, backups.list().length);
        open(main, R.id.buttonSettings);
        settingsRow(main, 9);
        Activity screen = next(main, ActivityDatabase.class);
        assertEquals(Arrays.asList(context.getString(R.string.screens_title_database), context.getString(R.string.screens_no_backups)),
                texts(screen.getWindow().getDecorView()));
    }

    @Test
    public void startMovesOldFilesKeepsTenNewestBackupsAndEmptiesTemporary() throws Exception {
        File old = new File(context.getFilesDir(), FileManager.FOLDER_BACKUPS);
        old.mkdirs();
        // Twelve files, dated the 10th to the 21st, sit in the old folder inside getFilesDir.
        for (int day = 10; day < 22; day++) {
            assertTrue(new File(old, "backup_2020-01-" + day + "_10-00-00.db").createNewFile());
        }
        assertTrue(new File(FileManager.getFolder(context, FileManager.FOLDER_TEMPORARY), "photo.jpg").createNewFile());
        TestApp.start();
        // The old folder is emptied; sorting by name, which follows date order in this format,
        // shows the 10th and 11th were dropped and the 12th is the oldest one kept.
        assertEquals(0, old.list().length);
        String[] names = backups.list();
        Arrays.sort(names);
        assertEquals(10, names.length);
        assertEquals("backup_2020-01-12_10-00-00.db", names[0]);
        // Files in the temporary folder are removed at start.
        assertArrayEquals(new String[0], FileManager.getFolder(context, FileManager.FOLDER_TEMPORARY).list());
    }

    @Test
    public void dropboxLinksAndUploadsTheNewestBackup() {
        BillingService.setPurchased("pro_license");
        addMovement("a");
        ActivityMain main = TestApp.start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 11);
        Activity screen = next(main, ActivityDropboxSettings.class);
        click(screen.findViewById(R.id.buttonLink));
        click(screen.findViewById(R.id.buttonUpload));
        String name = backups.list()[0];
        // The upload copies the newest backup under files/dropbox with the same file name.
        assertArrayEquals(new String[]{name}, new File(context.getFilesDir(), "dropbox").list());
        // Once linked, the screen shows the account name, the unlink label, the upload label and
        // the uploaded file name.
        assertEquals(Arrays.asList("local-account", context.getString(R.string.screens_dropbox_unlink),
                context.getString(R.string.screens_dropbox_upload), name), texts(screen.findViewById(R.id.layoutMain)));
    }

    @Test
    public void dropboxUploadsOnlyWhenLinkedAndABackupExists() {
        BillingService.setPurchased("pro_license");
        ActivityMain main = TestApp.start();
        open(main, R.id.buttonSettings);
        settingsRow(main, 11);
        Activity screen = next(main, ActivityDropboxSettings.class);
        // Upload is disabled while no account is linked.
        assertFalse(screen.findViewById(R.id.buttonUpload).isEnabled());
        click(screen.findViewById(R.id.buttonLink));
        click(screen.findViewById(R.id.buttonUpload));
        // Linked but with no backup, upload shows the no-backups text, and the dropbox folder is
        // never created, so list returns null.
        assertTrue(dialogTexts().contains(context.getString(R.string.screens_no_backups)));
        assertNull(new File(context.getFilesDir(), "dropbox").list());
        // A second tap on the link button unlinks, and upload is disabled again.
        click(screen.findViewById(R.id.buttonLink));
        assertEquals(context.getString(R.string.screens_dropbox_not_linked), texts(screen.findViewById(R.id.layoutMain)).get(0));
        assertFalse(screen.findViewById(R.id.buttonUpload).isEnabled());
    }
}
