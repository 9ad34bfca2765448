package com.dorsalia.ffmpeg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists the latest job result flag in the private "videosettings" preferences. Each setFlag
 * overwrites the previous value.
 */
public class SuccessFlagStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static SuccessFlagStore instance = null;
    private String prefsName = "videosettings";
    private String flagKey = "Successflag";

    public SuccessFlagStore(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor is created here and reused for every write.
        editor = prefs.edit();
    }

    /**
     * @param context Context used to create the shared instance on first use
     * @return the shared instance of SuccessFlagStore
     */
    public static SuccessFlagStore getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new SuccessFlagStore(context);
        }
        return instance;
    }

    /**
     * @param flag Flag value to store in the shared preferences
     */
    public void setFlag(int flag) {
        // commit writes synchronously, so the flag is stored before the caller goes on.
        editor.putInt(flagKey, flag).commit();
    }

    /**
     * @return the flag stored in the shared preferences, or 0 if none
     */
    public int getFlag() {
        return prefs.getInt(flagKey, 0);

    }

}
