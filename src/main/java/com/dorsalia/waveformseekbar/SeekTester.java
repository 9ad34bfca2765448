package com.dorsalia.waveformseekbar;

import android.content.SharedPreferences;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class SeekTester {
    public static boolean canSeek(SharedPreferences preferences) {
        return false;
    }
}
