/*
 * Keeps promotion counters and flags as strings in the default SharedPreferences, each under a
 * PromoKeys prefix plus a suffix. Reads go from getStoredValue to getPreferenceValue, which picks
 * a per-key default and returns null for an unknown key or an empty value; counters are then
 * parsed with parseInt and flags with parseBoolean. scheduleFinishPromo posts a delayed runnable
 * on the shared handler, and that runnable runs finishPromoCycle: it increments the full-screen
 * counters, then calls runPromoCheck and maybeShowInterstitial, which rewrite the full-screen
 * counter and only-once flag. showInappOrRatingDialog and shouldShowPromo test the same in-app and
 * rating conditions; the first acts on them and resets a counter, while the second only answers.
 */
package app.promo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorsalia.audioeditor.InAppActivity;

import java.util.ArrayList;

public class PromoManager { 
	public static boolean adsEnabled = true;
	/**
	 * Shared by scheduleFinishPromo, postPendingRunnable and finishPromoCycle; each schedule call
	 * replaces it, so removeCallbacks only ever targets the latest runnable.
	 */
	public static Runnable pendingRunnable;
	public static Handler handler;

	static {
		new ArrayList<>();
		// The no-argument Handler binds to the Looper of the thread that loads this class and
		// throws if that thread has none, so the class must first be touched on a Looper thread
		// such as the main thread.
		handler = new Handler();
	}

	/**
	 * Both interstitial values are read with the fixed suffix "interstitial_time", whatever
	 * saveKey is, so they default to "50" seconds and "true".
	 */
	public static void maybeShowInterstitial(boolean fullscreenFlagOnOff, int fullscreenAppCounter, int fullscreenParseCounter, int fullscreenInitAppCounter, int fullscreenInitParseCounter, boolean fullscreenAppOnlyOnce, Context context, int i,String saveKey) {
		int interstitialTime = PromoManager.parseInt(getStoredValue(context, PromoKeys.showInterstitialAdsTime,"interstitial_time"));
		boolean interstitialEnabled = PromoManager.parseBoolean(getStoredValue(context, PromoKeys.showInterstitialAdsTimeFlag,"interstitial_time"));
		// Skipped only when the flag is on, the app counter equals the parse counter, and the init
		// app counter has reached the init parse counter.
		if (!fullscreenFlagOnOff || fullscreenAppCounter != fullscreenParseCounter || fullscreenInitAppCounter < fullscreenInitParseCounter) {

			// With the defaults (time 50, lastInterstitialTime 0) the time test is false for any
			// current clock, so when both flags are on only the write after this block runs.
			if (!fullscreenFlagOnOff || !interstitialEnabled || (System.currentTimeMillis() / 1000) < (interstitialTime + PromoKeys.lastInterstitialTime)) {
				updateFullScreenFlags(i - 1, context, saveKey);
				updateFullScreenFlags(i - 1, context, saveKey);
			}
			// This write comes last, so it decides the stored values: the counter always becomes
			// "-1", and the only-once flag becomes "false" for an even i and "true" for an odd
			// one; for example, i = 3 stores "true".
			updateFullScreenFlags(i, context, saveKey);
		}
	}

	/**
	 * Stores the counter as the string "0", the same as its default.
	 */
	public static void resetFacebookAppCounter(Context context,String saveKey) {
		putPreferenceWithSuffix(context, PromoKeys.facebookAppCounter, "0",saveKey);
	}

	public static void incrementFacebookAppCounter(Context context,String saveKey) {
		// Read, add one, write: with nothing stored the default "0" gives "1". Two threads doing
		// this at once can lose an increment.
		putPreferenceWithSuffix(context, PromoKeys.facebookAppCounter, (parseInt(getStoredValue(context, PromoKeys.facebookAppCounter,saveKey)) + 1) + "",saveKey);
	}

	public static void incrementFacebookInitAppCount(Context context,String saveKey) {
		PromoManager.putPreferenceWithSuffix(context, PromoKeys.facebookInitAppCount, (parseInt(getStoredValue(context, PromoKeys.facebookInitAppCount,saveKey)) + 1) + "",saveKey);

	}
 
	/**
	 * Passes the same saveKey on so getPreferenceValue can match prefix plus suffix and apply that
	 * prefix's default.
	 */
	public static String getStoredValue(Context context, String key,String saveKey) {
		return getPreferenceValue(context, key + saveKey, saveKey);
	}

	/**
	 * Boolean.parseBoolean does not throw and maps null to false, so only a case-insensitive
	 * "true" yields true.
	 */
	public static boolean parseBoolean(String value) {
		try {
			return Boolean.parseBoolean(value);
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so a
	 * read right after this call already sees the new value.
	 */
	public static void putPreference(Context context, String key, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Java's % keeps the sign of the dividend, so a negative odd value such as -1 gives -1, not 0,
	 * and takes the "true" branch.
	 */
	public static void updateFullScreenFlags(int value, Context context,String saveKey) {
		if (value % 2 == 0) {
			putPreferenceWithSuffix(context, PromoKeys.fullScreenAppCounter, "-1",saveKey);
			putPreferenceWithSuffix(context, PromoKeys.fullScreenAppOnlyOnce, "false",saveKey);
		} else {
			putPreferenceWithSuffix(context, PromoKeys.fullScreenAppCounter, "-1",saveKey);
			putPreferenceWithSuffix(context, PromoKeys.fullScreenAppOnlyOnce, "true",saveKey);
		}
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which is reported as not
	 * connected.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		System.out.println("Internet access");
		if (info != null) {
			return info.isConnected();
		}
		return false;
	}

	/**
	 * The in-app branch is tried first and also requires the purchase flag to be false; with
	 * default settings it fires once the counter stored under "firstactivity" reaches 5.
	 */
	public static void showInappOrRatingDialog(Context context) {
		if (PromoManager.parseBoolean(getStoredValue(context, PromoKeys.inappAlertFlagOnOff,"Inapp_activity_dialog")) &&
				PromoManager.parseInt(getStoredValue(context, PromoKeys.inappCounter,"firstactivity")) >= PromoManager.parseInt(getStoredValue(context, PromoKeys.inappAlertParseCounter,"Inapp_activity_dialog")) &&
				!PromoManager.parseBoolean(getStoredValue(context, PromoKeys.purchaseFlag,"InApp"))) {
			// The counter is reset before the activity starts, so one crossing of the threshold
			// opens the screen once.
			putPreferenceWithSuffix(context, PromoKeys.inappCounter, "0","firstactivity");
			Intent intent = new Intent(context, InAppActivity.class);
			context.startActivity(intent);

		} else if (PromoManager.parseBoolean(getStoredValue(context, PromoKeys.ratingAlertFlagOnOff,"Rating_dialog_show")) &&
				(PromoManager.parseInt(getStoredValue(context, PromoKeys.ratingInappCounter,"firstactivity")) >= PromoManager.parseInt(getStoredValue(context, PromoKeys.ratingAlertParseCounter,"Rating_dialog_show")))) {
			try {
				// The rating branch resets the rating counter to 0, so it must climb back to the
				// threshold (default 2) before this branch matches again.
				putPreferenceWithSuffix(context, PromoKeys.ratingInappCounter, "0","firstactivity");
				PromoManager.parseBoolean(getStoredValue(context, PromoKeys.ratingAlertFlagShowNever,"ratedialognever"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The counters are incremented before the check, so runPromoCheck sees this cycle's values.
	 * Any exception ends the remaining steps without a trace, including the removeCallbacks call.
	 */
	public static void finishPromoCycle(final Context context,int flag , boolean purchaseEnabled,String saveKey) {
		try {
			incrementFullScreenCounters(context,saveKey);
			runPromoCheck(context, flag, saveKey);
			// When this runs from pendingRunnable itself the runnable has already left the queue;
			// the call only matters for a copy that is still pending.
			handler.removeCallbacks(pendingRunnable);
		} catch (Exception ignored) {
		}
	}

	public static void onUnusedEvent(String videoId, Context context) {
	}

	/**
	 * Every full-screen value is read with the caller's saveKey; with nothing stored the flag is
	 * "false" and all counters are "-1".
	 */
	public static void runPromoCheck(Context context, final int i,String saveKey) {
		if (!PromoManager.parseBoolean(getStoredValue(context, PromoKeys.purchaseFlag,"InApp"))) {
			maybeShowInterstitial(PromoManager.parseBoolean(getStoredValue(context, PromoKeys.fullScreenFlagOnOff,saveKey)),
					PromoManager.parseInt(getStoredValue(context, PromoKeys.fullScreenAppCounter,saveKey)),
					PromoManager.parseInt(getStoredValue(context, PromoKeys.fullScreenParseCounter,saveKey)),
					PromoManager.parseInt(getStoredValue(context, PromoKeys.fullScreenInitAppCounter,saveKey)),
					PromoManager.parseInt(getStoredValue(context, PromoKeys.fullScreenInitParseCounter,saveKey)),
					PromoManager.parseBoolean(getStoredValue(context, PromoKeys.fullScreenAppOnlyOnce,saveKey)), context, i,saveKey);
		}
	}

	/**
	 * Stores the three strings as given; the app-side counters are left alone.
	 */
	public static void saveFullScreenParams(Context context, String saveKey, String fullscreenFlagOnOff, String fullscreenParseCounter, String fullscreenInitParseCounter) {
		putPreferenceWithSuffix(context, PromoKeys.fullScreenFlagOnOff, fullscreenFlagOnOff + "",saveKey);
		putPreferenceWithSuffix(context, PromoKeys.fullScreenParseCounter, fullscreenParseCounter + "",saveKey);
		putPreferenceWithSuffix(context, PromoKeys.fullScreenInitParseCounter, fullscreenInitParseCounter + "",saveKey);
	}

	/**
	 * The caps are checked before the increment, so the app counter stops at 100001 and the init
	 * counters stop at 1001; from the default "-1" the first call stores "0".
	 */
	public static void incrementFullScreenCounters(Context context,String saveKey) {
		if (PromoManager.parseInt(getStoredValue(context, PromoKeys.fullScreenAppCounter,saveKey)) <= 100000) {
			putPreferenceWithSuffix(context, PromoKeys.fullScreenAppCounter, (parseInt(getStoredValue(context, PromoKeys.fullScreenAppCounter,saveKey)) + 1) + "",saveKey);
		}
		if (PromoManager.parseInt(getStoredValue(context, PromoKeys.fullScreenInitAppCounter,saveKey)) <= 1000) {
			putPreferenceWithSuffix(context, PromoKeys.fullScreenInitAppCounter, (parseInt(getStoredValue(context, PromoKeys.fullScreenInitAppCounter,saveKey)) + 1) + "",saveKey);
		}
		if (PromoManager.parseInt(getStoredValue(context, PromoKeys.bannerInitApp,saveKey)) <= 1000) {
			putPreferenceWithSuffix(context, PromoKeys.bannerInitApp, (parseInt(getStoredValue(context, PromoKeys.bannerInitApp,saveKey)) + 1) + "",saveKey);
		}
	}

	/**
	 * Uses firebaseSaveKey as the suffix for all three counters, so they must be read back with
	 * that same suffix.
	 */
	public static void saveFacebookCounters(Context context, String firebaseSaveKey,String facebookInitAppCount,String facebookInitFireCount,String facebookFireCounter) {
		putPreferenceWithSuffix(context, PromoKeys.facebookInitAppCount , facebookInitAppCount + "",firebaseSaveKey);
		putPreferenceWithSuffix(context, PromoKeys.facebookInitFireCount ,facebookInitFireCount + "",firebaseSaveKey);
		putPreferenceWithSuffix(context, PromoKeys.facebookFireCounter , facebookFireCounter  + "",firebaseSaveKey);
	}

	/**
	 * Plain concatenation with no separator, so the prefix "A" with the suffix "BC" and the prefix
	 * "AB" with the suffix "C" map to the same key.
	 */
	public static void putPreferenceWithSuffix(Context context, String key, String value, String suffix) {
		putPreference(context, key + suffix, value);
	}

	/**
	 * The key argument must already end in saveKey; each branch compares it case-insensitively
	 * with a prefix plus saveKey, and the first match picks the default returned when nothing is
	 * stored.
	 */
	public static String getPreferenceValue(Context context, String key,String saveKey) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefValue = "";
		if (key.equalsIgnoreCase(PromoKeys.bannerFlagOnOff + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.bannerInitApp + saveKey)) {
			prefValue = sharedPrefs.getString(key, "-1");
		} else if (key.equalsIgnoreCase(PromoKeys.bannerInitParse + saveKey)) {
			prefValue = sharedPrefs.getString(key, "-1");
		} else if (key.equalsIgnoreCase(PromoKeys.fullScreenFlagOnOff + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.fullScreenAppOnlyOnce + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.fullScreenAppCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "-1");
		} else if (key.equalsIgnoreCase(PromoKeys.fullScreenParseCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "-1");
		} else if (key.equalsIgnoreCase(PromoKeys.fullScreenInitAppCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "-1");
		} else if (key.equalsIgnoreCase(PromoKeys.fullScreenInitParseCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "-1");
		} else if (key.equalsIgnoreCase(PromoKeys.queryFlagOnOff + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.queryFlagFireTime + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.queryFlagTime + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.purchaseFlag + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.showInterstitialAdsTimeFlag + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.showInterstitialAdsTime + saveKey)) {
			prefValue = sharedPrefs.getString(key, "50");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookInputGallery + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookProgressActivity + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookTrimmed + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookMerged + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookMixed + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookRecordings + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookAudioConverted + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookTagEditor + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookTransparentActivity + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookoutVideoGallery + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookoutFilePicker + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookReloadReqCount + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookNoAdsLoadCount + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookInitAppCount + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookInitFireCount + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookAppCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookFireCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookInputGalleryMultiAddTrueFalse + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.facebookInputGalleryMultiAddCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "20");
		} else if (key.equalsIgnoreCase(PromoKeys.ratingInappCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.inappCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.inappAlertFlagOnOff + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.inappAlertParseCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "5");
		} else if (key.equalsIgnoreCase(PromoKeys.ratingAlertFlagOnOff + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.ratingAlertParseCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "2");
		} else if (key.equalsIgnoreCase(PromoKeys.ratingAlertFlagShowNever + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.inappAlertFlagShowNever + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.appVersionFlagSetUnset + saveKey)) {
			prefValue = sharedPrefs.getString(key, "true");
		} else if (key.equalsIgnoreCase(PromoKeys.appVersionNew + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.appVersionPrev + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.userType + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.purchageFeatureFlagOnOff + saveKey)) {
			prefValue = sharedPrefs.getString(key, "false");
		} else if (key.equalsIgnoreCase(PromoKeys.purchageAppCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "0");
		} else if (key.equalsIgnoreCase(PromoKeys.purchageParseCounter + saveKey)) {
			prefValue = sharedPrefs.getString(key, "2");
		} else if (key.equalsIgnoreCase(PromoKeys.firebaseRepeat + saveKey)) {
			prefValue = sharedPrefs.getString(key, "5");
		} else if (key.equalsIgnoreCase(PromoKeys.local + saveKey)) {
			prefValue = sharedPrefs.getString(key, "5");
		}
		
		
		
		// A key that matched no branch leaves "" here, and an empty stored string does too; both
		// come back as null.
		return TextUtils.isEmpty(prefValue) ? null : prefValue;
	}

	/**
	 * Precondition: value must be non-null and non-empty, since length() and charAt(0) throw
	 * otherwise; a null from getPreferenceValue therefore throws here. Larger values overflow
	 * without an error.
	 */
	public static int parseInt(String value) {

		int len = value.length();
		int i = 0;

		int result = 0;
		boolean negative = false;

		char firstChar = value.charAt(0);
		// only a leading "-" is treated as a sign; every other char is taken as a digit
		if (firstChar == '-') {
			negative = true;
			i = 1;
		}
		while (i < len) {
			// For "-12": the sign sets i to 1, then 0*10+1 = 1 and 1*10+2 = 12, which is returned
			// as -12.
			result = result * 10 + (value.charAt(i++) - '0');
		}

		return negative ? -result : result;
	}

	/**
	 * The runnable is assigned before the thread starts, so postPendingRunnable posts this call's
	 * runnable. The Handler delivers it on its own Looper thread, not on the new thread.
	 */
	public static void scheduleFinishPromo(final Context context, final int i, final boolean purchaseEnabled,final String saveKey) {
		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				finishPromoCycle(context, i, purchaseEnabled,saveKey);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				postPendingRunnable();
			}
		}).start();
	}

	public static void postPendingRunnable() {
		// finishPromoCycle runs after about 500 ms, unless removeCallbacks takes the runnable off
		// the queue first.
		handler.postDelayed(pendingRunnable, 500);
	}

	public static void handlePurchaseCheck(Context context, int flagInt, String appInfo,String saveKey) {
		parseBoolean(getStoredValue(context, PromoKeys.purchaseFlag,"InApp"));
	}

	/**
	 * Works only with the "version" suffix: the first run, when the flag defaults to "true", saves
	 * the installed version as previous and clears the flag, so the previous value keeps the first
	 * version seen.
	 */
	public static void updateVersionInfo(Context context, boolean setupForUserType) {
		//check version and set
		boolean appVersionFlagSetUnset = PromoManager.parseBoolean(getStoredValue(context,
				PromoKeys.appVersionFlagSetUnset,"version"));
		if (appVersionFlagSetUnset) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				putPreferenceWithSuffix(context, PromoKeys.appVersionPrev, pInfo.versionName, "version");
				putPreferenceWithSuffix(context, PromoKeys.appVersionFlagSetUnset, "false", "version");
			} catch (PackageManager.NameNotFoundException ignored) {

			}
		}
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Runs on every call, so the new value always holds the installed version name.
			putPreferenceWithSuffix(context, PromoKeys.appVersionNew, pInfo.versionName, "version");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		// The user type is written only while it is still 0, so the first result sticks. If the
		// first-seen version is A and the app now reports B, the stored type becomes 1; if the two
		// names are equal, it becomes 2.
		if (setupForUserType) {
			String appVersionPrev = getStoredValue(context, PromoKeys.appVersionPrev,"version");
			String appVersionNew = getStoredValue(context, PromoKeys.appVersionNew,"version");
			if (!appVersionPrev.equals(appVersionNew)) {
				int userType = parseInt(getStoredValue(context, PromoKeys.userType,"version"));
				if (userType == 0) {
					putPreferenceWithSuffix(context, PromoKeys.userType, "1", "version");
				}
			} else {
				int userType = parseInt(getStoredValue(context, PromoKeys.userType,"version"));
				if (userType == 0) {
					putPreferenceWithSuffix(context, PromoKeys.userType, "2", "version");
				}

			}
		}
	}

	/**
	 * Uses the same conditions as showInappOrRatingDialog and writes nothing. In the rating case
	 * it also returns false when the show-never flag stored under "ratedialognever" is true.
	 */
	public static boolean shouldShowPromo(Context context) {
		boolean shouldShow = false;
		if (PromoManager.parseBoolean(getStoredValue(context, PromoKeys.inappAlertFlagOnOff,"Inapp_activity_dialog"))
				&& PromoManager.parseInt(getStoredValue(context, PromoKeys.inappCounter,"firstactivity")) >= PromoManager.parseInt(getStoredValue(context, PromoKeys.inappAlertParseCounter,"Inapp_activity_dialog"))
				&& !PromoManager.parseBoolean(getStoredValue(context, PromoKeys.purchaseFlag,"InApp"))) {
			shouldShow = true;

		} else if (PromoManager.parseBoolean(getStoredValue(context, PromoKeys.ratingAlertFlagOnOff,"Rating_dialog_show"))
				&& (PromoManager.parseInt(getStoredValue(context, PromoKeys.ratingInappCounter,"firstactivity")) >= PromoManager.parseInt(getStoredValue(context, PromoKeys.ratingAlertParseCounter,"Rating_dialog_show")))) {

			// get rating dialog flag if true then dont show rating dialog
			boolean flagShowNever = PromoManager.parseBoolean(getStoredValue(context, PromoKeys.ratingAlertFlagShowNever,"ratedialognever"));
			if (!flagShowNever) {
				shouldShow = true;
			}

		}
		return shouldShow;
	}
}
