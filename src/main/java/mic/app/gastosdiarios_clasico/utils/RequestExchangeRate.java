/*
 * Performs the whole request from the constructor. The URL is built on the calling thread, a new
 * thread does the GET and parses the JSON, and the outcome is posted back through a main-looper
 * Handler. httpGet is package-private and static, and RequestLocation reuses it for its own GET.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import mic.app.gastosdiarios_clasico.ApplicationMain;
import mic.app.gastosdiarios_clasico.R;

/**
 * Asks the exchange-rate web service, off the main thread, for the rate from one ISO code to
 * another and hands it as text to the listener on the main thread ("0" and false on failure).
 * The service address is the string resource url_exchange_rate.
 */
public class RequestExchangeRate {
    private static final String TAG = "REQUEST_EXCHANGE_RATE";

    public interface Listener {
        void onResult(boolean result, String rate);
    }

    public RequestExchangeRate(String fromIso, String toIso, Listener listener) {
        Log.i(TAG, "RequestExchangeRate(): " + fromIso + " to " + toIso);
        // The two codes fill the format placeholders of url_exchange_rate in order: fromIso first,
        // then toIso.
        String url = String.format(ApplicationMain.getContext().getString(R.string.url_exchange_rate), fromIso, toIso);
        new Thread(() -> {
            String rate = null;
            try {
                // Only the "rate" field is read. A missing field throws JSONException just as a
                // malformed body does, and both leave rate null.
                rate = new JSONObject(httpGet(url)).getString("rate");
            } catch (IOException | JSONException e) {
                Log.i(TAG, "error: " + e.getMessage());
            }
            // Copied into a local that is never reassigned, because the posted lambda can only
            // capture effectively final variables and rate is assigned twice.
            String answer = rate;
            // Posting to the main looper lets the listener update views directly.
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onResult(answer != null, answer != null ? answer : "0"));
        }).start();
    }

    /**
     * The body of a GET; an error answer (4xx, 5xx) throws IOException.
     */
    static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The delimiter \A matches only the start of input, so next() returns the whole body
            // as one token. Both resources close before the finally block disconnects.
            return scanner.useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}
