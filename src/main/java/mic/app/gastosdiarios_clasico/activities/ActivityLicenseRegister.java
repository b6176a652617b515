/*
 * Validates the typed e-mail with the platform's EMAIL_ADDRESS pattern before calling
 * LicenseServer.register, so a malformed address never reaches the server. The result selects one
 * of three dialogs: invalid address, registration done, or refused.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import standin.license.LicenseServer;

/**
 * Sends the licence owner's e-mail to the licence server. Only an accepted registration sets the
 * preference saved_on_server and keeps the e-mail (PurchaseManager.getUserEmail); a refusal is shown.
 */
public class ActivityLicenseRegister extends ActivityScreen {

    private static final String TAG = "LICENSE_REGISTER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        setScreen(R.layout.activity_license_register, R.string.screens_title_register);
        CustomDialog customDialog = new CustomDialog(this);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textInfo);
        EditText editEmail = theme.setEditText(R.id.editEmail);

        theme.setButton(R.id.buttonSend).setOnClickListener(v -> {
            String email = editEmail.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                customDialog.showDialog(R.string.screens_email_invalid, "", R.layout.dialog_attention);
            } else if (LicenseServer.register(email)) {
                // Both values go into one edit, and apply() writes them asynchronously. On a
                // refusal nothing is written, so any earlier saved e-mail and flag stay as they
                // were.
                new Functions(this).getSharedPreferences().edit().putBoolean("saved_on_server", true)
                        .putString("license_email", email).apply();
                customDialog.showDialog(R.string.screens_register_done, "", R.layout.dialog_information);
            } else {
                customDialog.showDialog(R.string.screens_register_refused, "", R.layout.dialog_attention);
            }
        });
    }
}
