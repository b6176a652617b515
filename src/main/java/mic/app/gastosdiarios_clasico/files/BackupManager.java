/*
 * Three operations share the backups folder resolved once in the constructor. createBackup copies
 * the live file under a timestamped name, createListBackups reads the folder's names back newest
 * first, and restoreBackup copies a chosen name over the live file. createAutomaticBackup decides
 * when createBackup runs, and the private copy turns any IOException into false, so callers only
 * see success or failure.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Copies the app's SQLite file into the backups folder ("backup_yyyy-MM-dd_HH-mm-ss.db"), lists
 * those copies and puts one back as the live database.
 */
public class BackupManager {

    private static final String TAG = "BACKUP_MANAGER";
    private final Context context;
    private final File folder;

    public BackupManager(Context context) {
        this.context = context;
        folder = FileManager.getFolder(context, FileManager.FOLDER_BACKUPS);
    }

    /**
     * At most one backup a week: the pref automatic_backup_weekly holds the week of the last one.
     * A database with no movements is not backed up; the first one is written even in the week
     * ActivityMain seeded.
     */
    public void createAutomaticBackup() {
        Log.i(TAG, "createAutomaticBackup()");
        Functions functions = new Functions(context);
        SharedPreferences preferences = functions.getSharedPreferences();
        int week = functions.getWeekInteger(functions.getDate());
        boolean due = week != preferences.getInt("automatic_backup_weekly", 0) || createListBackups(false).isEmpty();
        // The week is stored only after a successful copy, so a failed or skipped backup is tried
        // again on the next call.
        if (due && !new Database(context).isTableEmpty("table_movements") && createBackup()) {
            preferences.edit().putInt("automatic_backup_weekly", week).apply();
        }
    }

    private boolean createBackup() {
        // The timestamp has one-second resolution, so two backups made in the same second get the
        // same name.
        String name = "backup_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".db";
        Log.i(TAG, "createBackup(): " + name);
        return copy(context.getDatabasePath(Database.NAME), new File(folder, name));
    }

    /**
     * The backup files by name, which starts with their date: newest first. Every caller passes
     * false for ascending.
     */
    public List<ModelFileBackup> createListBackups(boolean ascending) {
        String[] names = folder.list();
        // Every part of the name is zero-padded, so reverse string order is reverse time order.
        // Any other file in the folder is listed and sorted along with the backups.
        Arrays.sort(names, Collections.reverseOrder());
        List<ModelFileBackup> list = new ArrayList<>();
        for (String name : names) list.add(new ModelFileBackup(name));
        return list;
    }

    /**
     * The copy is written over the live file, whose journal files go; open connections see the
     * restored data at their next query, as SQLite does for a change by another process.
     */
    public boolean restoreBackup(String fileName) {
        Log.i(TAG, "restoreBackup(): " + fileName);
        File live = context.getDatabasePath(Database.NAME);
        boolean restored = copy(new File(folder, fileName), live);
        // A leftover -wal or -shm from the replaced database would otherwise be read alongside the
        // restored file, which SQLite treats as belonging to it.
        for (String suffix : new String[]{"-wal", "-shm", "-journal"}) {
            new File(live.getPath() + suffix).delete();
        }
        return restored;
    }

    private boolean copy(File source, File target) {
        try {
            // A missing source throws FileNotFoundException from the stream constructor; that is
            // an IOException, so it also ends in false.
            FileManager.copy(new FileInputStream(source), target);
            return true;
        } catch (IOException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            return false;
        }
    }
}
