/*
 * Opens the contact screen: setScreen applies the shared help layout and the contact title, then
 * FragmentDevelopment replaces whatever fragment frameContainer holds.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentDevelopment;

/**
 * Shows FragmentDevelopment (contact, suggestions, translations) under a themed toolbar.
 */
public class ActivityDevelopment extends ActivityScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.activity_help, R.string.title_contact);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentDevelopment())
                .commitAllowingStateLoss();
    }
}
