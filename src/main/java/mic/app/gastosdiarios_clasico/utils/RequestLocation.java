/*
 * Follows the same pattern as RequestExchangeRate. A thread started from the constructor fetches
 * url_location through RequestExchangeRate.httpGet and parses the body as JSON. It then posts the
 * three fields through a main-looper Handler, and optString fills any field that is absent.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import mic.app.gastosdiarios_clasico.ApplicationMain;
import mic.app.gastosdiarios_clasico.R;

/**
 * Asks the geo-location web service, off the main thread, for the city, country and country code
 * of this device's address and hands them to the listener on the main thread (false and empty
 * texts on failure). The service address is the string resource url_location.
 */
public class RequestLocation {
    private static final String TAG = "REQUEST_LOCATION";

    public interface Listener {
        void onResult(boolean status, String city, String countryName, String countryCode);
    }

    public RequestLocation(Listener listener) {
        Log.i(TAG, "RequestLocation()");
        String url = ApplicationMain.getContext().getString(R.string.url_location);
        new Thread(() -> {
            // Starts as an empty object so that, on failure, optString still works and hands ""
            // for every field.
            JSONObject json = new JSONObject();
            boolean status = false;
            try {
                json = new JSONObject(RequestExchangeRate.httpGet(url));
                // Set only after the body has parsed, so true means a JSON object came back; a
                // field absent from that object still gives "".
                status = true;
            } catch (IOException | JSONException e) {
                Log.i(TAG, "error: " + e.getMessage());
            }
            JSONObject answer = json;
            // answer and result are final copies for the posted lambda, which cannot capture json
            // and status because both are reassigned.
            boolean result = status;
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result,
                    answer.optString("city"), answer.optString("country"), answer.optString("countryCode")));
        }).start();
    }
}
