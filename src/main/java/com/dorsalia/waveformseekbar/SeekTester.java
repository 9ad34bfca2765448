/*
 * Forwards to PrefsHelper.isEnabled, so it returns false for any preferences.
 */
package com.dorsalia.waveformseekbar;

import android.content.SharedPreferences;

import com.dorsalia.wave2.PrefsHelper;

/**
 * The main editor's name for PrefsHelper.isEnabled.
 */
public class SeekTester {
    public static boolean canSeek(SharedPreferences preferences) {
        return PrefsHelper.isEnabled(preferences);
    }
}
