/*
 * Checks the in-app purchase screen and promo bookkeeping against the default shared preferences.
 * InAppBillingService.payPurchases decides whether a purchase goes through. homeAfterFiveJobs
 * primes the job counter, so launching the home screen opens the next activity. The promo test
 * checks which preference keys PromoManager writes, with the package's version name changed
 * between calls.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.promo.PromoManager;

import com.android.vending.billing.InAppBillingService;
import com.dorsalia.AndroidHost;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.standin.PhoneStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        PhoneStandIns.install();
        // Each test starts with purchases that do not go through.
        InAppBillingService.payPurchases(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());
    }

    /** Opens the home screen after five finished jobs, as progressShowActivity counts them; returns what it opened. */
    Activity homeAfterFiveJobs() throws Exception {
        // The job counter is kept as a string preference.
        prefs.edit().putString("Inapp_counterfirstactivity", "5").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Null when the home screen started nothing.
        return AndroidHost.openNextActivity();
    }

    String buy(Activity screen) {
        screen.findViewById(R.id.inapp_buy_button).performClick();
        // Read straight after the click; the tests expect the outcome to be shown there already.
        return ((TextView) screen.findViewById(R.id.inapp_status_text)).getText().toString();
    }

    @Test
    public void fiveJobsOpenInAppScreenAndAnUnpaidPurchaseKeepsTheAds() throws Exception {
        Activity screen = homeAfterFiveJobs();
        assertTrue(screen instanceof InAppActivity);
        // An unpaid purchase leaves the flag false and resets the job counter to 0.
        assertTrue(buy(screen).contains("User canceled"));
        assertEquals("false", prefs.getString("purchaseFlagInApp", "false"));
        assertEquals("0", prefs.getString("Inapp_counterfirstactivity", null));
    }

    @Test
    public void paidPurchaseStoresTheFlagAndIsRestoredOnceOwned() throws Exception {
        InAppBillingService.payPurchases(true);
        Activity screen = homeAfterFiveJobs();
        assertEquals(screen.getString(R.string.inapp_purchased_text), buy(screen));
        assertEquals("true", prefs.getString("purchaseFlagInApp", null));
        // Once bought, five jobs no longer open any screen.
        assertNull(homeAfterFiveJobs());

        // With the app's data cleared, the screen finds the owned product and stores the flag again.
        prefs.edit().clear().commit();
        // The screen is only created, with no purchase made, yet the flag comes back.
        Robolectric.buildActivity(InAppActivity.class).setup();
        assertEquals("true", prefs.getString("purchaseFlagInApp", null));
    }

    @Test
    public void promoStateIsReadAndWrittenUnderItsOwnKeys() {
        String packageName = AndroidHost.app().getPackageName();
        // Changes the version name in the package info Robolectric keeps, once before each update
        // call.
        shadowOf(AndroidHost.app().getPackageManager()).getInternalMutablePackageInfo(packageName).versionName = "1.0";
        PromoManager.updateVersionInfo(AndroidHost.app(), true);
        shadowOf(AndroidHost.app().getPackageManager()).getInternalMutablePackageInfo(packageName).versionName = "2.0";
        PromoManager.updateVersionInfo(AndroidHost.app(), true);
        assertEquals("1.0", prefs.getString("appVersionPrevversion", null));
        assertEquals("2.0", prefs.getString("appVersionNewversion", null));
        assertEquals("false", prefs.getString("appVersionflagSetUnsetversion", null));
        // After the update from 1.0 to 2.0, the previous and new versions are stored, the flag
        // reads false and the user type reads 2.
        assertEquals("2", prefs.getString("userTypeversion", null));

        PromoManager.saveFacebookCounters(AndroidHost.app(), "k", "4", "5", "6");
        // The counters call stores its first count under a key ending in the suffix k.
        assertEquals("4", prefs.getString("FaceboookInitAppCountk", null));

        // The app counter has reached the parse counter set from outside: the check leaves the counters as they are.
        PromoManager.saveFullScreenParams(AndroidHost.app(), "k", "true", "3", "0");
        prefs.edit().putString("FullScreen_AppCounterk", "3").putString("FullScreen_Init_AppCounterk", "5").commit();
        // The params set the parse counter to 3, and the app counter is then put at 3 too, so the
        // check must leave it there.
        PromoManager.runPromoCheck(AndroidHost.app(), 1, "k");
        assertEquals("3", prefs.getString("FullScreen_AppCounterk", null));
    }
}
