/*
 * Builds one row for each pack from IconFactory.getAllPacks: the pack title, each icon as a 40dp
 * square and a Buy button bound to the pack's product id. On load, and after a successful
 * purchase, showOwned relabels and disables that pack's button and sets has_icons to true. A
 * failed purchase only shows a toast. Nothing here ever sets has_icons back to false, so one owned
 * pack keeps it true.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The icon packs of the store, each with its icons and a Buy button. Packs the billing service
 * reports as bought show as owned and set the preference has_icons.
 */
public class ActivityStore extends ActivityScreen {

    private static final String TAG = "ACTIVITY_STORE";
    /**
     * Kept as a field because showOwned, which the click listeners also call, writes has_icons
     * through it.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        setScreen(R.layout.activity_store, R.string.screens_title_store);
        Functions functions = new Functions(this);
        PurchaseManager purchaseManager = new PurchaseManager(this);
        preferences = functions.getSharedPreferences();
        theme.setLayoutMain(R.id.layoutMain);
        LinearLayout layoutPacks = findViewById(R.id.layoutPacks);
        // Converts 40dp to pixels and truncates the result; for example, density 2.75 gives 40 ×
        // 2.75 = 110 pixels.
        int iconSize = (int) (40 * getResources().getDisplayMetrics().density);

        for (Section pack : new IconFactory(this).getAllPacks()) {
            View row = getLayoutInflater().inflate(R.layout.activity_store_row, layoutPacks, false);
            // Scoped to the row, so textPack and buttonBuy are looked up in this pack's row only.
            Theme rowTheme = new Theme(this, row);
            rowTheme.setTextView(R.id.textPack).setText(pack.getTitle());
            LinearLayout layoutIcons = row.findViewById(R.id.layoutIcons);
            for (ModelIcon icon : pack.getIcons()) {
                ImageView image = new ImageView(this);
                image.setImageResource(icon.getResource());
                // Passing the width and height to addView makes every icon the same square size.
                layoutIcons.addView(image, iconSize, iconSize);
            }
            Button buttonBuy = rowTheme.setButton(R.id.buttonBuy);
            buttonBuy.setOnClickListener(v -> {
                // buttonBuy is captured per row, so a purchase changes only its own pack's button.
                if (purchaseManager.purchase(pack.getProductId())) showOwned(buttonBuy);
                else functions.toast(R.string.screens_purchase_cancelled);
            });
            // Checked when the row is built, so packs bought earlier show as owned and set
            // has_icons again each time the store opens.
            if (purchaseManager.isPurchased(pack.getProductId())) showOwned(buttonBuy);
            layoutPacks.addView(row);
        }
    }

    private void showOwned(Button buttonBuy) {
        buttonBuy.setText(R.string.screens_owned);
        buttonBuy.setEnabled(false);
        preferences.edit().putBoolean("has_icons", true).apply();
    }
}
