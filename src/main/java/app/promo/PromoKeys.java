/*
 * Holds the key prefixes PromoManager uses for its string values in the default SharedPreferences.
 * Each prefix is joined to a suffix such as "version", "InApp" or a caller's saveKey to form the
 * stored key, and PromoManager.getPreferenceValue matches the same prefix-plus-suffix to pick a
 * default. A prefix that has no branch there reads back as null, so a new key needs a matching
 * branch. The fields are static and not final, and one of them, lastInterstitialTime, is a number
 * rather than a key.
 */
package app.promo;

public class PromoKeys {

	  /**
	   * Reads default to "5" when nothing is stored.
	   */
	  public static String local ="Local";
	  
	//version prev ,current and flag set unset
	public static String appVersionPrev ="appVersionPrev";
	/**
	 * The three version keys are stored with the suffix "version"; updateVersionInfo writes the
	 * previous and new version names and clears the set/unset flag after its first run.
	 */
	public static String appVersionNew ="appVersionNew";
	public static String appVersionFlagSetUnset ="appVersionflagSetUnset";
	
	// rating dialog
	public static String ratingInappCounter ="Rating_InappCounter";
	/**
	 * The rating counter is stored with the suffix "firstactivity", while its on/off flag and
	 * threshold use "Rating_dialog_show"; the threshold defaults to "2".
	 */
	public static String ratingAlertFlagOnOff ="RatingAleart_Flag_ON_OFF";
	public static String ratingAlertParseCounter ="RatingAleart_ParseCounter";
	public static String ratingAlertFlagShowNever ="RatingAleart_Flag_show_never";
	
	// inAppDialog
	public static String inappCounter ="Inapp_counter";
	/**
	 * The in-app counter uses the suffix "firstactivity" and its flag and threshold use
	 * "Inapp_activity_dialog"; the threshold defaults to "5".
	 */
	public static String inappAlertFlagOnOff ="InappAleart_Flag_ON_OFF";
	public static String inappAlertParseCounter ="InappAleart_ParseCounter";
	public static String inappAlertFlagShowNever ="InappAleart_Flag_show_never";
	
	// banner flags
	public static String bannerFlagOnOff ="Banner_Flag_ON_OFF";
	/**
	 * Incremented by incrementFullScreenCounters while its value is at most 1000; starts from the
	 * default "-1".
	 */
	public static String bannerInitApp ="Banner_Init_App";
	public static String bannerInitParse ="Banner_Init_Parse";
	
	// fullscreen flgs
	public static String fullScreenFlagOnOff ="FullScreen_Flag_ON_OFF";
	public static String fullScreenAppOnlyOnce ="FullScreen_App_OnlyOnce";
	/**
	 * updateFullScreenFlags writes "-1" here, and incrementFullScreenCounters adds one on each
	 * cycle while the value is at most 100000.
	 */
	public static String fullScreenAppCounter ="FullScreen_AppCounter";
	public static String fullScreenParseCounter ="FullScreen_ParseCounter";
	public static String fullScreenInitAppCounter ="FullScreen_Init_AppCounter"; 
	public static String fullScreenInitParseCounter ="FullScreen_Init_ParseCounter";
	
	//query flags
	public static String queryFlagOnOff ="QueryFlag_ON_OFF";
	/**
	 * The two time values default to "0" and the on/off flag to "false".
	 */
	public static String queryFlagFireTime ="QueryFlag_FireTme";
	public static String queryFlagTime ="QueryFlag_Time";
	
	//purchage flags
	public static String purchageFeatureFlagOnOff ="Purchage_Feature_flag_ON_OFF";
	/**
	 * Defaults are "0" for the app counter and "2" for the parse counter.
	 */
	public static String purchageAppCounter ="PurchageAppCounter";
	public static String purchageParseCounter ="PurchageParseCounter";
	
	
	// firebase
	
	public static String firebaseRepeat ="FirebaseRepeate";
	
	/**
	 * Init app, init fire, app and fire counters all default to "0"; saveFacebookCounters writes
	 * three of them in one call.
	 */
	public static String facebookInitFireCount ="FaceboookInitFireCount";
	public static String facebookFireCounter ="FaceboookFireCounter";
	public static String facebookInitAppCount ="FaceboookInitAppCount";
	public static String facebookAppCounter ="FaceboookAppCounter";
	public static String facebookInputGallery ="FaceboookInputGallery";
	public static String facebookInputGalleryMultiAddTrueFalse ="FaceboookInputGalleryMultiAddTrueFalse";
	public static String facebookInputGalleryMultiAddCounter ="FaceboookInputGalleryMultiAddCounter";
	public static String facebookProgressActivity ="Facebook_Progress_Activity";
	/**
	 * Read with the suffix "InApp"; when it parses as true, runPromoCheck skips the interstitial
	 * path and the in-app screen is not offered.
	 */
	public static String purchaseFlag = "purchaseFlag";
	
	/**
	 * A number of seconds, default "50", added to lastInterstitialTime before being compared with
	 * the current epoch time in seconds.
	 */
	public static  String showInterstitialAdsTime = "show_interstitial_ads_time";
	public static  String showInterstitialAdsTimeFlag = "show_interstitial_ads_time_flag";
	/**
	 * Epoch seconds; while it stays 0 the time check reduces to whether the current time has
	 * passed showInterstitialAdsTime itself.
	 */
	public static long lastInterstitialTime = 0;
	
	public static  String facebookTrimmed = "facebookTrimmed";
	public static String facebookMerged = "facebookMerged";
	public static String facebookMixed = "facebookMixed";
	public static  String facebookRecordings = "facebookRecordings";
	public static  String facebookAudioConverted = "facebookAudioConverted";
	public static  String facebookTagEditor = "facebookTagEditor";
	public static  String facebookTransparentActivity = "facebookTransparentActivity";
	
	public static String facebookoutVideoGallery = "facebookout_video_gallery";
	public static String facebookoutFilePicker = "facebookout_file_picker";
	public static String facebookReloadReqCount = "facebook_reload_req_count";
	public static String facebookNoAdsLoadCount = "facebook_no_ads_load_count";
	public static String facebookPlayerListActivity ="facebook_PlayerListActivity";
	
	/**
	 * Defaults to "0"; updateVersionInfo sets it once to "1" or "2".
	 */
	public static String userType = "userType";
}
