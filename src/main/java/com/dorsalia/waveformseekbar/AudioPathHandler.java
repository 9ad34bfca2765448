/*
 * Reads a title exactly as SongMetadata does; callers use its public title field.
 */
package com.dorsalia.waveformseekbar;

import android.app.Activity;

import com.dorsalia.wave2.SongMetadata;

/**
 * The wave2 editor's title reader under the main editor's name.
 */
public class AudioPathHandler extends SongMetadata {
    public AudioPathHandler(Activity activity, String path) {
        super(activity, path);
    }
}
