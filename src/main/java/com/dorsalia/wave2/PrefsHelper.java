/*
 * Answers the seek test for both editors; the preferences are not read and the result is fixed at
 * false.
 */
package com.dorsalia.wave2;

import android.content.SharedPreferences;

/**
 * Whether MediaPlayer may play a byte range of a file by itself (the editor's "seek test"). No
 * such test is made: the answer is always false, so the editors play the whole file and seek in
 * it, which works for every format.
 */
public class PrefsHelper {
    public static boolean isEnabled(SharedPreferences preferences) {
        return false;
    }
}
