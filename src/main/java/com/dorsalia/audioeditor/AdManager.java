/*
 * Keeps per-screen ad records for two ad networks in static lists and answers native-ad requests
 * by reading per-screen settings from AdPreferences. initialize must run first, because
 * registerAd, reloadAds, loadSingleAd and showNativeAd return early while the singleton is null.
 * registerAd adds records to the lists, the find methods look them up by screen key, and reloadAds
 * resets their loaded flags. reloadAds only does this when nothing has been purchased and a
 * network is connected.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    /**
     * Set by initialize; the public entry points check it and return early (null from
     * showNativeAd) while it is still null.
     */
    private static AdManager instance;

    /**
     * loadSingleAd resets this to false on every call.
     */
    public static boolean adLoading;
    public static boolean debugLogging = true;


    /**
     * Both lists stay null until registerAd gets a non-blank key for that network; the find and
     * reload loops treat null as empty.
     */
    private static List<FacebookAd> facebookAds;
    private static List<GoogleAd> googleAds;


    /**
     * Each call replaces the instance, but the static lists are left alone, so records registered
     * earlier survive.
     */
    public static AdManager initialize(Context context) {
        instance = new AdManager();
        return instance;
    }

    private static AdManager getInstance() {
        return instance;
    }


    public static class FacebookAd {
        public String placementId;
        public Boolean loaded;

        /**
         * Stores the key argument as placementId, which is the value findFacebookAd matches
         * against; loaded starts from value, which registerAd passes as false.
         */
        public FacebookAd(String placementId, int type, String key, Boolean value, Context context) {
            this.placementId = key;
             this.loaded= value;

        }

  }

    /**
     * Linear case-insensitive scan; if a key was registered twice, the first record wins, and null
     * means either no list yet or no match.
     */
    private FacebookAd findFacebookAd(String key) {
        if (facebookAds != null) {
            for (FacebookAd ad : facebookAds) {
                if (ad.placementId.equalsIgnoreCase(key))
                    return ad;
            }
        }
        return null;
    }

    /**
     * Native ad rows of the player list; no ad network is reached, so nothing fills them.
     */
    public static class FacebookNativeAd {
    }

    public static class GoogleNativeAd {
    }

    public static class GoogleAd {
        String adId;
        public Boolean loaded;

        /**
         * Stores the key argument as adId for findGoogleAd and calls load at once; loaded stays
         * null until reloadAds sets it to false.
         */
        public GoogleAd(String adId, int type, String key, Boolean value, Context context) {
            this.adId = key;

            load();
        }

        public void load() {

        }
    }

    private GoogleAd findGoogleAd(String key) {
        if (googleAds != null) {
            for (GoogleAd ad : googleAds) {
                if (ad.adId.equalsIgnoreCase(key))
                    return ad;
            }
        }
        return null;
    }


    /**
     * The cheap checks come first: a missing context or instance, then a recorded purchase, then
     * connectivity; any failing check ends the call with no record changed.
     */
    public static void reloadAds(final Context context) {
        if (context == null || getInstance() == null)
            return;

        if (AdPreferences.getInstance(context.getApplicationContext()).hasPurchased(context))
            return;

        if (!isNetworkAvailable(context))
            return;

        if (googleAds != null) {
            // Every Google record is reloaded and then marked as not loaded.
            for (GoogleAd ad : googleAds) {
                ad.load();
                ad.loaded = false;

                if (debugLogging) {
                    String log = "new Reload Request google " + ad.adId;
                }
            }

        }

        if (facebookAds != null) {
            for (FacebookAd ad : facebookAds) {
                // Null records and records already not loaded are skipped, so only loaded Facebook
                // records get reset.
                if (ad == null || !ad.loaded)
                    continue;
                ad.loaded = false;

                if (debugLogging) {
                    String log = "new Reload Request Facebook " + ad.placementId;

                }
            }
        }

    }


    /**
     * new Handler() binds to the calling thread's Looper, so call this from a thread that has one,
     * such as the main thread.
     */
    public static void loadSingleAd(Context context, final String facebookKey, final String googleKey, final String key, final AdListener listener) {

        if (debugLogging) {
            String log = "Single Ad called " + key;

        }

        if (context == null || getInstance() == null)
            return;


        AdPreferences adPreferences = AdPreferences.getInstance(context.getApplicationContext());
        adLoading = false;

        // The flag name is key plus a suffix; for example "SCREEN_2" becomes
        // "SCREEN_2_NATIVE_ADS_FACEBOOK_FLAG", and AdPreferences reads any key outside SCREEN_1 to
        // SCREEN_8 as false.
        if (adPreferences.isFlagEnabled(key + "_NATIVE_ADS_FACEBOOK_FLAG") && facebookKey != null) {
            facebookKey.trim().equals("");
        }

        if (adPreferences.isFlagEnabled(key + "_NATIVE_ADS_GOOGLE_FLAG") && googleKey != null) {
            googleKey.trim().equals("");
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }

        }, 1000);


    }

    /**
     * True only when an active network exists and reports that it is connected;
     * getActiveNetworkInfo needs the network-state permission.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        return false;
    }

    public interface AdListener {

    }

    /**
     * A null or blank key skips that network; each call appends a record, so registering the same
     * key twice stores duplicates.
     */
    public static void registerAd(String facebookKey, String googleKey, String key, int screen, Context context) {

        if (context == null || getInstance() == null)
            return;

        // FacebookAd
        if (facebookKey != null && !facebookKey.trim().equals("")) {
            if (facebookAds == null)
                facebookAds = new ArrayList<FacebookAd>();
            facebookAds.add(new FacebookAd(facebookKey, screen, key, false, context));
        }

        // GoogleAd
        if (googleKey != null && !googleKey.trim().equals("")) {
            if (googleAds == null)
                googleAds = new ArrayList<GoogleAd>();
            googleAds.add(new GoogleAd(googleKey, screen, key, false, context));
        }

    }


    /**
     * With "SCREEN_3" and preference 0, this returns the Facebook lookup result only if both flags
     * for SCREEN_3 are on; every other path, including preference 1 or an unknown key's -1,
     * returns null.
     */
    public static Object showNativeAd(String screenKey, Context context) {
        if (context == null || getInstance() == null)
            return null;

        AdPreferences adPreferences = AdPreferences.getInstance(context.getApplicationContext());

        int preference = adPreferences.getPreferenceValue(screenKey + "_NATIVE_ADS_PREFERENCE");

        // 0: Google first, 1: Facebook first
        if (preference == 0) {
            if (adPreferences.isFlagEnabled(screenKey + "_NATIVE_ADS_GOOGLE_FLAG")) {
                getInstance().findGoogleAd(screenKey);
                if (adPreferences.isFlagEnabled(screenKey + "_NATIVE_ADS_FACEBOOK_FLAG")) {
                    return getInstance().findFacebookAd(screenKey);
                }
            } else {
                if (adPreferences.isFlagEnabled(screenKey + "_NATIVE_ADS_FACEBOOK_FLAG")) {
                    getInstance().findFacebookAd(screenKey);
                }
            }

        } else if (preference == 1) {
            if (adPreferences.isFlagEnabled(screenKey + "_NATIVE_ADS_FACEBOOK_FLAG")) {
                getInstance().findFacebookAd(screenKey);
                if (adPreferences.isFlagEnabled(screenKey + "_NATIVE_ADS_GOOGLE_FLAG")) {
                    getInstance().findGoogleAd(screenKey);
                }
            } else {
                if (adPreferences.isFlagEnabled(screenKey + "_NATIVE_ADS_GOOGLE_FLAG")) {
                    getInstance().findGoogleAd(screenKey);
                }
            }
        }

        return null;
    }

}
