/*
 * Lazily created singleton over a private SharedPreferences file; it saves a video path under key
 * "video" and reads a mode under key "common", defaulting to "common".
 */
package com.dorsalia.audioeditor.gallery.j;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    private static SettingsStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String prefsName = "InputLibrarySettings";
    String videoPathKey = "video";
    String modeKey = "common";

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored once the
            // instance exists.
            instance = new SettingsStore(context);
        }

        return instance;
    }

    public void saveVideoPath(String path) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.putString(videoPathKey, path).commit();
    }


    public String getMode() {
        return prefs.getString(modeKey, "common");
    }

}
