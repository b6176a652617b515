// Stand-in for the Dropbox client (Dropbox Core SDK): linking always succeeds with a fixed local
// account, and the "cloud" is the folder "dropbox" under the app's files folder.
package standin.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Links an account and uploads files into the folder that stands for the cloud.
 */
public class DropboxClient {
    private static final String TAG = "DROPBOX_CLIENT";
    private static final String ACCOUNT = "local-account";
    private final SharedPreferences preferences;
    private final File cloud;

    public DropboxClient(Context context) {
        preferences = context.getSharedPreferences("standin_dropbox", Context.MODE_PRIVATE);
        cloud = new File(context.getFilesDir(), "dropbox");
    }

    /**
     * Links at once with no sign-in screen and returns a fixed account, whereas the Dropbox SDK
     * links through an OAuth flow in a browser or the Dropbox app.
     */
    public String link() {
        Log.i(TAG, "link()");
        preferences.edit().putBoolean("linked", true).apply();
        return ACCOUNT;
    }

    public void unlink() {
        Log.i(TAG, "unlink()");
        preferences.edit().putBoolean("linked", false).apply();
    }

    public boolean isLinked() {
        return preferences.getBoolean("linked", false);
    }

    public String getAccount() {
        return isLinked() ? ACCOUNT : "";
    }

    public boolean upload(File file) {
        Log.i(TAG, "upload(): " + file.getName());
        if (!isLinked()) return false;
        try {
            cloud.mkdirs();
            Files.copy(file.toPath(), new File(cloud, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Log.i(TAG, "error: " + e.getMessage());
            return false;
        }
    }

    public List<String> listFiles() {
        String[] names = cloud.list();
        List<String> list = new ArrayList<>(names == null ? Collections.emptyList() : Arrays.asList(names));
        Collections.sort(list);
        return list;
    }
}
