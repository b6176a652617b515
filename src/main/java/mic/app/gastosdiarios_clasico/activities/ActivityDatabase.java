/*
 * Builds one clickable row for each entry that BackupManager.createListBackups(false) returns.
 * Each row shows the file name and the last-modified time read from the backups folder. Tapping a
 * row opens a confirmation dialog, and confirming calls BackupManager.restoreBackup and shows a
 * success toast or a try-again toast. The empty text becomes visible only when the loop added no
 * row.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Lists the backups of the backups folder, newest first, with their dates. A tap restores the
 * chosen one after a confirmation.
 */
public class ActivityDatabase extends ActivityScreen {

    private static final String TAG = "ACTIVITY_DATABASE";
    /**
     * Used once to list the backups when the screen opens, and again each time a restore is
     * confirmed. That second use is why it is a field.
     */
    private BackupManager backupManager;
    /**
     * Shared by all rows. showDialogRestore calls buildDialog on it before looking up that
     * dialog's text and buttons through the same instance.
     */
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        setScreen(R.layout.activity_database, R.string.screens_title_database);
        backupManager = new BackupManager(this);
        customDialog = new CustomDialog(this);
        theme.setLayoutMain(R.id.layoutMain);
        TextView textEmpty = theme.setTextView(R.id.textEmpty);
        LinearLayout layoutRows = findViewById(R.id.layoutRows);
        // The folder is resolved once, and each row joins it with its file name to read
        // File.lastModified. That value is 0L for a file that does not exist.
        File folder = FileManager.getFolder(this, FileManager.FOLDER_BACKUPS);
        // The date-time format follows the default locale's medium style for both the date and the
        // time.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        // Rows are added in the order of the returned list.
        for (ModelFileBackup backup : backupManager.createListBackups(false)) {
            String fileName = backup.getFileName();
            View row = getLayoutInflater().inflate(R.layout.activity_database_row, layoutRows, false);
            // This Theme is scoped to the row, so textRow is found and styled inside this row and
            // not in the activity content.
            TextView textRow = new Theme(this, row).setTextView(R.id.textRow);
            textRow.setText(fileName + "\n" + dateFormat.format(new Date(new File(folder, fileName).lastModified())));
            // fileName is a fresh local in each iteration, so each listener restores its own row's
            // file.
            textRow.setOnClickListener(v -> showDialogRestore(fileName));
            layoutRows.addView(row);
        }
        // The check runs after the loop; zero children means createListBackups returned nothing.
        textEmpty.setVisibility(layoutRows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showDialogRestore(String fileName) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, false);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(getString(R.string.screens_restore_question) + "\n" + fileName);
        buttonOk.setOnClickListener(v -> {
            Functions functions = new Functions(this);
            // restoreBackup's boolean result chooses the toast, and the dialog is dismissed in
            // both cases.
            if (backupManager.restoreBackup(fileName)) functions.toast(R.string.message_information_02);
            else functions.toast(R.string.message_error_try_again);
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }
}
