/*
 * Wraps a DropboxClient behind two buttons. The link button toggles between link and unlink, and
 * updateViews then redraws every widget from isLinked, so the account name, remote file list,
 * button label and upload button follow the client's current state. Upload takes the first entry
 * of BackupManager.createListBackups(false) from the backups folder and refreshes the views
 * afterwards. It shows an attention dialog instead when there are no backups.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.dropbox.DropboxClient;

/**
 * Links or unlinks the Dropbox account and uploads the newest backup; the files already in the
 * account are listed by name.
 */
public class ActivityDropboxSettings extends ActivityScreen {

    private static final String TAG = "ACTIVITY_DROPBOX";
    /**
     * Created in onCreate and shared by both click listeners and updateViews.
     */
    private DropboxClient dropboxClient;
    private TextView textAccount;
    private TextView textFiles;
    private Button buttonLink;
    private Button buttonUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        setScreen(R.layout.activity_dropbox_settings, R.string.screens_title_dropbox);
        dropboxClient = new DropboxClient(this);
        theme.setLayoutMain(R.id.layoutMain);
        textAccount = theme.setTextView(R.id.textAccount);
        textFiles = theme.setTextView(R.id.textFiles);
        buttonLink = theme.setButton(R.id.buttonLink);
        buttonUpload = theme.setButton(R.id.buttonUpload);

        // isLinked is read before the toggle to choose the action. updateViews reads it again
        // afterwards, so the label matches what the client reports at that moment.
        buttonLink.setOnClickListener(v -> {
            if (dropboxClient.isLinked()) dropboxClient.unlink();
            else dropboxClient.link();
            updateViews();
        });
        buttonUpload.setOnClickListener(v -> uploadNewestBackup());
        updateViews();
    }

    /**
     * Called on create, after each toggle and after each upload, and it only reads client state.
     * While unlinked, listFiles is never called and the upload button is disabled.
     */
    private void updateViews() {
        boolean linked = dropboxClient.isLinked();
        textAccount.setText(linked ? dropboxClient.getAccount() : getString(R.string.screens_dropbox_not_linked));
        // TextUtils.join puts one file name on each line; an empty list gives empty text.
        textFiles.setText(linked ? TextUtils.join("\n", dropboxClient.listFiles()) : "");
        buttonLink.setText(linked ? R.string.screens_dropbox_unlink : R.string.screens_dropbox_link);
        buttonUpload.setEnabled(linked);
    }

    private void uploadNewestBackup() {
        Log.i(TAG, "uploadNewestBackup()");
        List<ModelFileBackup> list = new BackupManager(this).createListBackups(false);
        // With no backup, only the dialog is shown and nothing is uploaded.
        if (list.isEmpty()) {
            new CustomDialog(this).showDialog(R.string.screens_no_backups, "", R.layout.dialog_attention);
        } else {
            // Index 0 exists here because the empty case was handled above. The file is located by
            // name in the backups folder.
            File file = new File(FileManager.getFolder(this, FileManager.FOLDER_BACKUPS), list.get(0).getFileName());
            boolean uploaded = dropboxClient.upload(file);
            // upload's boolean result chooses the toast. updateViews then reloads the remote list
            // so the new file appears.
            new Functions(this).toast(uploaded ? R.string.screens_dropbox_uploaded : R.string.message_error_try_again);
            updateViews();
        }
    }
}
