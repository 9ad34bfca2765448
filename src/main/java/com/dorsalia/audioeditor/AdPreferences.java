/*
 * Stores native-ad settings for screens 1 to 8 plus a day count, a week day and an enabled flag in
 * the "videosettings" SharedPreferences file, behind a lazily created singleton. The per-screen
 * getters supply defaults when a key was never written: true for both network flags and 0 for the
 * preference. AdManager passes full key names as strings, and isFlagEnabled and getPreferenceValue
 * match them case-insensitively against the known keys. Unknown keys get false or -1. Every setter
 * commits at once through one shared Editor. hasPurchased hands the purchase check to
 * PromoManager.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.content.SharedPreferences;

import app.promo.PromoKeys;
import app.promo.PromoManager;

import java.util.Calendar;

public class AdPreferences {
    /**
     * Created by the first getInstance call and kept for the rest of the process; the first
     * caller's context decides which SharedPreferences object all callers share.
     */
    private static AdPreferences instance;

    private SharedPreferences prefs;
    /**
     * One editor is shared by every setter, and each setter calls commit, which writes
     * synchronously before returning.
     */
    private SharedPreferences.Editor editor;

    /**
     * Three keys per screen: a Facebook flag and a Google flag, both defaulting to true, and a
     * preference int defaulting to 0. AdManager builds these names by adding a suffix to a screen
     * key such as "SCREEN_1".
     */
    private String screen1FacebookFlagKey = "SCREEN_1_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen1PreferenceKey = "SCREEN_1_NATIVE_ADS_PREFERENCE";
    private String screen1GoogleFlagKey = "SCREEN_1_NATIVE_ADS_GOOGLE_FLAG";

    private String screen2FacebookFlagKey = "SCREEN_2_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen2PreferenceKey = "SCREEN_2_NATIVE_ADS_PREFERENCE";
    private String screen2GoogleFlagKey = "SCREEN_2_NATIVE_ADS_GOOGLE_FLAG";

    private String screen3FacebookFlagKey = "SCREEN_3_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen3PreferenceKey = "SCREEN_3_NATIVE_ADS_PREFERENCE";
    private String screen3GoogleFlagKey = "SCREEN_3_NATIVE_ADS_GOOGLE_FLAG";

    private String screen4FacebookFlagKey = "SCREEN_4_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen4PreferenceKey = "SCREEN_4_NATIVE_ADS_PREFERENCE";
    private String screen4GoogleFlagKey = "SCREEN_4_NATIVE_ADS_GOOGLE_FLAG";

    private String screen5FacebookFlagKey = "SCREEN_5_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen5PreferenceKey = "SCREEN_5_NATIVE_ADS_PREFERENCE";
    private String screen5GoogleFlagKey = "SCREEN_5_NATIVE_ADS_GOOGLE_FLAG";

    private String screen6FacebookFlagKey = "SCREEN_6_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen6PreferenceKey = "SCREEN_6_NATIVE_ADS_PREFERENCE";
    private String screen6GoogleFlagKey = "SCREEN_6_NATIVE_ADS_GOOGLE_FLAG";

    private String screen7FacebookFlagKey = "SCREEN_7_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen7PreferenceKey = "SCREEN_7_NATIVE_ADS_PREFERENCE";
    private String screen7GoogleFlagKey = "SCREEN_7_NATIVE_ADS_GOOGLE_FLAG";

    private String screen8FacebookFlagKey = "SCREEN_8_NATIVE_ADS_FACEBOOK_FLAG";
    private String screen8PreferenceKey = "SCREEN_8_NATIVE_ADS_PREFERENCE";
    private String screen8GoogleFlagKey = "SCREEN_8_NATIVE_ADS_GOOGLE_FLAG";

    /**
     * Name of the backing file; the day-count, week-day and enable keys below are stored in the
     * same file as the screen keys.
     */
    private String prefsName = "videosettings";
    private String dayCountKey = "dayCount";
    private String weekDayKey = "weekDay";
    private String enableKey = "enable";


    /**
     * Public, so code can build extra instances outside the singleton; each one opens the same
     * file and gets its own editor.
     */
    public AdPreferences(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Lazy singleton; once it exists, later calls ignore their context argument.
     */
    public static AdPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AdPreferences(context);
        return instance;
    }

    /**
     * Returns the stored int for screen 8, or 0 when it was never set, the same default as the
     * other screens.
     */
    public int getScreen8Preference() {
        return prefs.getInt(screen8PreferenceKey, 0);
    }

    /**
     * Stores any int as is, with no range check; getDayCount returns 0 until this has been called.
     */
    public void setDayCount(int count) {

        editor.putInt(dayCountKey, count).commit();
    }

    /**
     * Falls back to today's day when nothing is stored: DAY_OF_WEEK runs from 1 (Sunday) to 7, so
     * a Wednesday (4) gives 3. Once setWeekDay has run, the stored value is returned whatever the
     * date.
     */
    public int getWeekDay() {

        Calendar myCal = Calendar.getInstance();

        return prefs.getInt(weekDayKey, myCal.get(Calendar.DAY_OF_WEEK) - 1);
    }

    public boolean getScreen1FacebookFlag() {
        return prefs.getBoolean(screen1FacebookFlagKey, true);
    }

    public boolean getScreen1GoogleFlag() {
        return prefs.getBoolean(screen1GoogleFlagKey, true);
    }

    public int getScreen1Preference() {
        return prefs.getInt(screen1PreferenceKey, 0);
    }

    public boolean getScreen2FacebookFlag() {
        return prefs.getBoolean(screen2FacebookFlagKey, true);
    }

    public boolean getScreen2GoogleFlag() {
        return prefs.getBoolean(screen2GoogleFlagKey, true);
    }

    public int getScreen2Preference() {
        return prefs.getInt(screen2PreferenceKey, 0);
    }

    public boolean getScreen3FacebookFlag() {
        return prefs.getBoolean(screen3FacebookFlagKey, true);
    }

    public boolean getScreen3GoogleFlag() {
        return prefs.getBoolean(screen3GoogleFlagKey, true);
    }

    public int getScreen3Preference() {
        return prefs.getInt(screen3PreferenceKey, 0);
    }

    public boolean getScreen4FacebookFlag() {
        return prefs.getBoolean(screen4FacebookFlagKey, true);
    }

    public boolean getScreen4GoogleFlag() {
        return prefs.getBoolean(screen4GoogleFlagKey, true);
    }

    public int getScreen4Preference() {
        return prefs.getInt(screen4PreferenceKey, 0);
    }

    public boolean getScreen5FacebookFlag() {
        return prefs.getBoolean(screen5FacebookFlagKey, true);
    }

    public boolean getScreen5GoogleFlag() {
        return prefs.getBoolean(screen5GoogleFlagKey, true);
    }

    public int getScreen5Preference() {
        return prefs.getInt(screen5PreferenceKey, 0);
    }

    public boolean getScreen6FacebookFlag() {
        return prefs.getBoolean(screen6FacebookFlagKey, true);
    }

    public boolean getScreen6GoogleFlag() {
        return prefs.getBoolean(screen6GoogleFlagKey, true);
    }

    public int getScreen6Preference() {
        return prefs.getInt(screen6PreferenceKey, 0);
    }

    public boolean getScreen7FacebookFlag() {
        return prefs.getBoolean(screen7FacebookFlagKey, true);
    }

    public boolean getScreen7GoogleFlag() {
        return prefs.getBoolean(screen7GoogleFlagKey, true);
    }

    public int getScreen7Preference() {
        return prefs.getInt(screen7PreferenceKey, 0);
    }

    public boolean getScreen8FacebookFlag() {
        return prefs.getBoolean(screen8FacebookFlagKey, true);
    }

    public boolean getScreen8GoogleFlag() {
        return prefs.getBoolean(screen8GoogleFlagKey, true);
    }

    /**
     * Returns 0 when no count was ever stored.
     */
    public int getDayCount() {
        return prefs.getInt(dayCountKey, 0);
    }

    /**
     * Written synchronously; isEnabled reads false until the first call.
     */
    public void setEnabled(boolean enable) {
        editor.putBoolean(enableKey, enable).commit();
    }

    /**
     * Case-insensitive match of the full key name, so "screen_2_native_ads_preference" returns
     * screen 2's stored value (0 by default); "SCREEN_9_NATIVE_ADS_PREFERENCE" or null matches
     * nothing.
     */
    public int getPreferenceValue(String key) {
        if (screen1PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen1Preference();
        }
        if (screen2PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen2Preference();
        }
        if (screen3PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen3Preference();
        }
        if (screen4PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen4Preference();
        }
        if (screen5PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen5Preference();
        }
        if (screen6PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen6Preference();
        }
        if (screen7PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen7Preference();
        }
        if (screen8PreferenceKey.equalsIgnoreCase(key)) {
            return getScreen8Preference();
        }

        // -1 marks an unknown key; AdManager.showNativeAd treats it as neither of its two
        // orderings.
        return -1;
    }

    public void setWeekDay(int weekDay) {
        editor.putInt(weekDayKey, weekDay).commit();
    }

    public boolean isEnabled() {
        return prefs.getBoolean(enableKey, false);
    }

    /**
     * Checks the 16 flag names in turn, ignoring case, and returns the first matching getter's
     * value.
     */
    public boolean isFlagEnabled(String key) {
        if (screen1FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen1FacebookFlag();
        }
        if (screen1GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen1GoogleFlag();
        }
        if (screen2FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen2FacebookFlag();
        }
        if (screen2GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen2GoogleFlag();
        }
        if (screen3FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen3FacebookFlag();
        }
        if (screen3GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen3GoogleFlag();
        }
        if (screen4FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen4FacebookFlag();
        }
        if (screen4GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen4GoogleFlag();
        }
        if (screen5FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen5FacebookFlag();
        }
        if (screen5GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen5GoogleFlag();
        }
        if (screen6FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen6FacebookFlag();
        }
        if (screen6GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen6GoogleFlag();
        }
        if (screen7FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen7FacebookFlag();
        }
        if (screen7GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen7GoogleFlag();
        }
        if (screen8FacebookFlagKey.equalsIgnoreCase(key)) {
            return getScreen8FacebookFlag();
        }
        if (screen8GoogleFlagKey.equalsIgnoreCase(key)) {
            return getScreen8GoogleFlag();
        }

        // An unknown or null key reads as false, while a known key that was never written reads as
        // true.
        return false;
    }

    /**
     * Ignores this object's preferences file; the answer comes from a value PromoManager stores
     * under PromoKeys.purchaseFlag, turned into a boolean by PromoManager.parseBoolean.
     */
    public boolean hasPurchased(Context context) {
        return PromoManager.parseBoolean(PromoManager.getStoredValue(context, PromoKeys.purchaseFlag, "InApp"));
    }

}
