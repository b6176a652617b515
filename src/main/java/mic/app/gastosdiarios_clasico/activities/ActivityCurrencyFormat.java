/*
 * Sets the shared help layout and the currency title through ActivityScreen.setScreen, then puts
 * FragmentCurrencyFormat into that layout's frameContainer.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentCurrencyFormat;

/**
 * Shows FragmentCurrencyFormat under a themed toolbar.
 */
public class ActivityCurrencyFormat extends ActivityScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.activity_help, R.string.screens_title_currencies);
        // replace leaves exactly one fragment in frameContainer. commitAllowingStateLoss does not
        // throw when the state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentCurrencyFormat())
                .commitAllowingStateLoss();
    }
}
