/*
 * Checks PurchaseManager.isLicensed once when the screen opens, and on Buy calls purchase with
 * LICENSE_ID. Both the startup check and a successful purchase go through showOwned, which shows
 * the owned text and disables Buy so no second purchase starts from this screen. A failed purchase
 * only sets the cancelled text and leaves Buy enabled for another try.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

/**
 * The PRO offer with a Buy button that asks the billing service for the licence and shows the
 * outcome. An owned licence shows as owned.
 */
public class ActivityLicensePurchase extends ActivityScreen {

    private static final String TAG = "LICENSE_PURCHASE";
    private TextView textStatus;
    private Button buttonBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        setScreen(R.layout.activity_license_purchase, R.string.screens_title_pro);
        // One PurchaseManager serves both the startup check and every later click.
        PurchaseManager purchaseManager = new PurchaseManager(this);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textOffer);
        textStatus = theme.setTextView(R.id.textStatus);
        buttonBuy = theme.setButton(R.id.buttonBuy);

        buttonBuy.setOnClickListener(v -> {
            if (purchaseManager.purchase(PurchaseManager.LICENSE_ID)) showOwned();
            else textStatus.setText(R.string.screens_purchase_cancelled);
        });
        if (purchaseManager.isLicensed()) showOwned();
    }

    private void showOwned() {
        textStatus.setText(R.string.screens_pro_owned);
        buttonBuy.setEnabled(false);
    }
}
