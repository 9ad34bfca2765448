/*
 * Guards the song query against a null context by returning an empty list, and otherwise hands the
 * context straight to AlbumArtCache.query with no filter.
 */
package com.dorsalia.audioeditor;

import android.content.Context;

import java.util.ArrayList;

/**
 * Loads the device's audio files, newest first. It runs on worker threads, with a context that
 * may be null in a process where the home screen never ran.
 */
public class AudioFileLoader {

    public static ArrayList<AlbumArtCache> loadAudioFiles(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        return AlbumArtCache.query(context, null, null);
    }
}
