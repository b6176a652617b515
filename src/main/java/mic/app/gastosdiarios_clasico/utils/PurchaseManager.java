/*
 * Caches the ids of bought products as a string set in preferences. execute replaces the set with
 * the billing answer, and isPurchased and isLicensed only read the cache. purchase runs the
 * billing flow and then execute, so the cache is refreshed after every purchase attempt, bought or
 * not.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;

import standin.billing.BillingService;

/**
 * Keeps the purchases that the billing service answers (the PRO licence and the icon packs) in
 * the preference "purchases". The billing service is a stand-in that answers unpaid.
 */
public class PurchaseManager {
    private static final String TAG = "PURCHASE_MANAGER";
    public static final String LICENSE_ID = "pro_license";
    private final SharedPreferences preferences;

    public PurchaseManager(Context context) {
        preferences = new Functions(context).getSharedPreferences();
    }

    public void execute() {
        Log.i(TAG, "execute()");
        // The whole set is replaced, not merged, so a product missing from the answer stops
        // counting as bought.
        preferences.edit().putStringSet("purchases", new HashSet<>(BillingService.queryPurchases())).apply();
    }

    public boolean isLicensed() {
        return isPurchased(LICENSE_ID);
    }

    public boolean isPurchased(String productId) {
        // Before execute has ever run the key is absent, and the empty default makes every product
        // count as not bought.
        return preferences.getStringSet("purchases", new HashSet<>()).contains(productId);
    }

    /**
     * Starts the purchase and refreshes the kept purchases. False means not bought (cancelled).
     */
    public boolean purchase(String productId) {
        Log.i(TAG, "purchase(): " + productId);
        boolean bought = BillingService.purchase(productId);
        execute();
        return bought;
    }

    /**
     * The e-mail kept with the licence in "license_email", "" when none.
     */
    public String getUserEmail() {
        return preferences.getString("license_email", "");
    }
}
