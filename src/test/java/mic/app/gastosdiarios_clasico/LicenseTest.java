/*
 * Checks what the licence and store purchases unlock, with BillingService purchases set per test:
 * gated sections and settings rows, the purchase and registration screens, the icon store, the ad
 * banner and interstitial counter, analytics events, and the country lookup at first start. Each
 * test starts the main activity, follows the started intent to the next activity with next, and
 * asserts on dialog texts, view state, preferences, PurchaseManager and the events Analytics
 * recorded.
 */
package mic.app.gastosdiarios_clasico;

import static mic.app.gastosdiarios_clasico.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import standin.analytics.Analytics;
import standin.billing.BillingService;
import standin.webservice.LocalServer;

/**
 * Licence gates and purchase, registration, icon store, ads, analytics, update check and the
 * country lookup at first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LicenseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read through Functions, the same preferences the app writes.
     */
    private final SharedPreferences preferences = new Functions(context).getSharedPreferences();

    @Before
    public void setUp() {
        // Purchases are cleared so a test owns only what it sets.
        BillingService.clear();
    }

    @Test
    public void unlicensedUserMeetsEveryGateAndThePurchaseEndsCancelled() {
        ActivityMain main = TestApp.start();
        String required = context.getString(R.string.lbl_licence_required);
        // Each gated button shows the lbl_licence_required dialog and leaves FragmentHome in
        // place; the dialog is dismissed before the next button is tried.
        for (int button : new int[]{R.id.buttonAgenda, R.id.buttonReportsByCategory, R.id.buttonBudgets, R.id.buttonAccountBalances}) {
            click(main.findViewById(button));
            assertTrue(dialogTexts().contains(required));
            assertTrue(section(main) instanceof FragmentHome);
            dialog().dismiss();
        }
        // The date report is not gated: it opens and shows its month spinner.
        assertTrue(open(main, R.id.buttonReportsByDate).findViewById(R.id.spinnerMonth) != null);
        main.onBackPressed();
        idle(0);
        open(main, R.id.buttonSettings);
        // Settings row 11 is gated too; its dialog's benefits link leads to the purchase screen,
        // where Buy ends with screens_purchase_cancelled and PurchaseManager stays unlicensed.
        settingsRow(main, 11);
        assertTrue(dialogTexts().contains(required));
        click(dialogView(R.id.textBenefits));
        Activity purchase = next(main, ActivityLicensePurchase.class);
        click(purchase.findViewById(R.id.buttonBuy));
        assertEquals(context.getString(R.string.screens_purchase_cancelled), text(purchase.findViewById(R.id.textStatus)));
        assertFalse(new PurchaseManager(context).isLicensed());
    }

    @Test
    public void boughtLicenceHidesGetProAndShowsAsOwned() {
        // With pro_license owned, Get Pro is hidden, and settings row 15 opens the purchase screen
        // showing screens_pro_owned with Buy disabled.
        BillingService.setPurchased("pro_license");
        ActivityMain main = TestApp.start();
        assertEquals(View.GONE, main.findViewById(R.id.buttonGetPro).getVisibility());
        open(main, R.id.buttonSettings);
        settingsRow(main, 15);
        Activity purchase = next(main, ActivityLicensePurchase.class);
        assertTrue(texts(purchase.getWindow().getDecorView()).contains(context.getString(R.string.screens_pro_owned)));
        assertFalse(purchase.findViewById(R.id.buttonBuy).isEnabled());
    }

    @Test
    public void registrationChecksTheEmailAndIsRefused() {
        ActivityMain main = TestApp.start();
        // The banner opens registration: an address without a domain is rejected as invalid, a
        // complete one is refused, and nothing is kept, with saved_on_server false and the stored
        // email empty.
        click(main.findViewById(R.id.layoutMyBanner));
        Activity register = next(main, ActivityLicenseRegister.class);
        EditText email = register.findViewById(R.id.editEmail);
        email.setText("owner@");
        click(register.findViewById(R.id.buttonSend));
        assertTrue(dialogTexts().contains(context.getString(R.string.screens_email_invalid)));
        email.setText("owner@example.com");
        click(register.findViewById(R.id.buttonSend));
        assertTrue(dialogTexts().contains(context.getString(R.string.screens_register_refused)));
        assertFalse(preferences.getBoolean("saved_on_server", false));
        assertEquals("", new PurchaseManager(context).getUserEmail());
    }

    @Test
    public void storeBuyEndsCancelled() {
        ActivityMain main = TestApp.start();
        click(main.findViewById(R.id.imageStore));
        Activity store = next(main, ActivityStore.class);
        // Buying the first pack ends cancelled, and has_icons stays false.
        click(((ViewGroup) store.findViewById(R.id.layoutPacks)).getChildAt(0).findViewById(R.id.buttonBuy));
        assertEquals(context.getString(R.string.screens_purchase_cancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getBoolean("has_icons", false));
    }

    @Test
    public void boughtPackShowsOwned() {
        // Owning icons_pack_2 marks the second pack owned and sets has_icons, while the first pack
        // stays buyable.
        BillingService.setPurchased("icons_pack_2");
        ActivityMain main = TestApp.start();
        click(main.findViewById(R.id.imageStore));
        Activity store = next(main, ActivityStore.class);
        ViewGroup packs = store.findViewById(R.id.layoutPacks);
        Button buy = packs.getChildAt(1).findViewById(R.id.buttonBuy);
        assertEquals(context.getString(R.string.screens_owned), buy.getText().toString());
        assertTrue(packs.getChildAt(0).findViewById(R.id.buttonBuy).isEnabled());
        assertTrue(preferences.getBoolean("has_icons", false));
    }

    @Test
    public void startShowsNoAdNorUpdateLogsAnalyticsAndHomeResetsAdCounters() {
        // Events are cleared so only this start's events are checked.
        Analytics.getEvents().clear();
        ActivityMain main = TestApp.start();
        ViewGroup banner = main.findViewById(R.id.layoutBanner);
        // No ad is added: the banner is empty and hidden, and no update toast is shown.
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(ShadowToast.showedToast(context.getString(R.string.update_available)));
        assertTrue(Analytics.getEvents().contains("screen_view=ActivityMain"));
        assertTrue(Analytics.getEvents().contains("currency=USD"));
        click(main.findViewById(R.id.buttonMovementList));
        // The counter is set while a section is open; going back home resets it to 0.
        preferences.edit().putInt("interstitial_counter", 2).apply();
        main.onBackPressed();
        idle(0);
        assertEquals(0, preferences.getInt("interstitial_counter", -1));
    }

    @Test
    public void firstStartStoresTheCountryOfTheLocationService() {
        // The local server is started before the first start; the loop then waits up to 100 × 50
        // ms for user_country to be filled, after which country, code and city are checked.
        LocalServer.start(8765);
        TestApp.start();
        for (int i = 0; i < 100 && preferences.getString("user_country", "").isEmpty(); i++) {
            idle(50);
        }
        assertEquals("Mexico", preferences.getString("user_country", ""));
        assertEquals("MX", preferences.getString("user_country_code", ""));
        assertEquals("Mexico City", preferences.getString("user_city", ""));
    }
}
