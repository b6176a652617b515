// Stand-in for the store's billing service (Google Play Billing). It answers unpaid: no purchases,
// and every purchase attempt ends cancelled. Only a test's own call to setPurchased adds one.
package standin.billing;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the billing service knows of, by product id.
 */
public class BillingService {
    private static final String TAG = "BILLING_SERVICE";
    private static final List<String> purchases = new ArrayList<>();

    public static List<String> queryPurchases() {
        Log.i(TAG, "queryPurchases(): " + purchases);
        return new ArrayList<>(purchases);
    }

    public static boolean purchase(String productId) {
        Log.i(TAG, "purchase(): " + productId + " cancelled");
        // Answers at once with no purchase screen, whereas Play Billing shows its purchase flow
        // and reports the result later.
        return false;
    }

    /** Test only. */
    public static void setPurchased(String productId) {
        purchases.add(productId);
    }

    /** Test only. */
    public static void clear() {
        purchases.clear();
    }
}
