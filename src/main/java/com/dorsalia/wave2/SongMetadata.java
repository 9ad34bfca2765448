package com.dorsalia.wave2;

import android.app.Activity;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class SongMetadata {
    public String title;

    public SongMetadata(Activity activity, String path) {
    }
}
