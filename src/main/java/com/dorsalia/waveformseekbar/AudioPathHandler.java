package com.dorsalia.waveformseekbar;

import android.app.Activity;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class AudioPathHandler {
    public AudioPathHandler(Activity activity, String path) {
    }
}
