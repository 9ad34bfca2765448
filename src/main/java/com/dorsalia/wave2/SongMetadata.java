/*
 * Looks up a file's title in MediaStore by its exact path and falls back to the file name.
 */
package com.dorsalia.wave2;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * The title of an audio file: its MediaStore title, else the file name without its extension.
 */
public class SongMetadata {
    public String title;

    public SongMetadata(Activity activity, String path) {
        try {
            Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns.TITLE}, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used.
                    title = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty title counts as missing. For example, song.mp3 gives song, while .hidden keeps
        // its full name because its only dot is at index 0.
        if (title == null || title.length() == 0) {
            String name = new File(path).getName();
            title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        }
    }
}
