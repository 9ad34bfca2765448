package com.dorsalia.wave2;

import android.content.SharedPreferences;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class PrefsHelper {
    public static boolean isEnabled(SharedPreferences preferences) {
        return false;
    }
}
