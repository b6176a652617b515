/*
 * Resolves each app folder through getFolder, which every caller uses so files land under external
 * app storage or fall back to internal storage. At start, moveToAuthorizedFolders,
 * cleanFolderBackups and cleanFolderTemporary reuse that same resolution. copy is the shared
 * stream helper, also used when moving old files. No state is kept beyond the Context, so the
 * methods can run in any order.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;

/**
 * Owns the app's folders (backups, photos, temporary, export) under the app-specific files
 * directory, and tidies them at start.
 */
public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    public static final String FOLDER_BACKUPS = "backups";
    public static final String FOLDER_PHOTOS = "photos";
    public static final String FOLDER_TEMPORARY = "temporary";
    public static final String FOLDER_EXPORT = "export";
    public static final String AUTHORITY = "mic.app.gastosdiarios_clasico.fileprovider";
    /**
     * cleanFolderBackups deletes list entries from this index on, so with 13 backups the entries
     * at indexes 10, 11 and 12 go.
     */
    private static final int MAX_BACKUPS = 10;
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * The named folder under getExternalFilesDir(null), or under getFilesDir() when there is no
     * external storage; created when missing.
     */
    public static File getFolder(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File folder = new File(base, name);
        // mkdirs returns false when the folder already exists, so its result is not checked and
        // the folder is returned either way.
        folder.mkdirs();
        return folder;
    }

    /**
     * Writes the stream into target and closes both.
     */
    public static void copy(InputStream in, File target) throws IOException {
        // Both streams are in the try header so they are closed even when read or write throws. An
        // existing target file is overwritten.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    /**
     * Files left by older versions in folders of the same names under getFilesDir() or in the
     * app's own folder on shared storage are moved into the app-specific folders. They are copied
     * and deleted, as renameTo fails between internal and external storage.
     */
    public void moveToAuthorizedFolders() {
        Log.i(TAG, "moveToAuthorizedFolders()");
        // Two old locations are checked for each folder name: internal files and the old folder on
        // shared storage.
        File[] oldRoots = {context.getFilesDir(),
                new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder_old))};
        for (String name : new String[]{FOLDER_BACKUPS, FOLDER_PHOTOS, FOLDER_TEMPORARY, FOLDER_EXPORT}) {
            File target = getFolder(context, name);
            for (File root : oldRoots) {
                // listFiles gives null when the old folder is missing or not a directory, so such
                // roots are skipped.
                File[] files = new File(root, name).listFiles();
                // When getFolder fell back to getFilesDir, the old internal folder is the target
                // itself; copying it onto itself and deleting would lose the files.
                if (files == null || new File(root, name).equals(target)) continue;
                for (File file : files) {
                    try {
                        // The source is deleted only after copy returns. A file that fails to copy
                        // stays where it was, and the loop goes on with the next one.
                        copy(new FileInputStream(file), new File(target, file.getName()));
                        Log.i(TAG, file.getPath() + " moved: " + file.delete());
                    } catch (IOException e) {
                        Log.i(TAG, "Error: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Keeps the newest MAX_BACKUPS backups and deletes the rest.
     */
    public void cleanFolderBackups() {
        Log.i(TAG, "cleanFolderBackups()");
        File folder = getFolder(context, FOLDER_BACKUPS);
        // Entries from index MAX_BACKUPS on are deleted, so only the first ten of this list are
        // kept; this keeps the newest only when createListBackups lists newest first.
        List<ModelFileBackup> list = new BackupManager(context).createListBackups(false);
        for (int i = MAX_BACKUPS; i < list.size(); i++) {
            new File(folder, list.get(i).getFileName()).delete();
        }
    }

    public void cleanFolderTemporary() {
        Log.i(TAG, "cleanFolderTemporary()");
        // Each entry is removed with delete, which does not remove a folder that still has files
        // in it.
        for (File file : getFolder(context, FOLDER_TEMPORARY).listFiles()) {
            file.delete();
        }
    }
}
