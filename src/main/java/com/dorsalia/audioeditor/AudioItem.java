/*
 * Loads saved editor outputs from MediaStore into row objects for the tabs: loadItems queries by a
 * path pattern and copies five columns into each item, while the getters serve the row views, with
 * getSize formatting the byte count as megabytes.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * A row of the "My files" tabs: one saved file of an AudioEditorCutter folder, or an ad row when
 * isAd is true.
 */
public class AudioItem {

    /**
     * Columns are read below by name, so their order here does not matter.
     */
    public static final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.SIZE};

    boolean isAd;
    /**
     * Empty rather than null, so an ad row returns empty strings from its getters.
     */
    String title = "";
    String path = "";
    long duration;
    long albumId;
    long size;

    /**
     * An ad row: the ad object is not stored, and path and title stay empty.
     */
    public AudioItem(Object ad, boolean isAd) {
        this.isAd = isAd;
    }

    AudioItem() {
    }

    /**
     * Non-empty files whose path holds "AudioEditorCutter/" followed by the folder name (a prefix
     * match, so "Mix" finds "Mixed"), newest first.
     */
    public static ArrayList<AudioItem> loadItems(Context context, String folder) {
        ArrayList<AudioItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?",
                new String[]{"%AudioEditorCutter/" + folder + "%", "0"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return items;
        }
        while (cursor.moveToNext()) {
            AudioItem item = new AudioItem();
            item.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            item.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            item.albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            item.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * The file size in megabytes with one decimal, e.g. "3.2 MB".
     */
    public String getSize() {
        // Bytes are divided by 1,048,576, so 3,355,443 bytes gives "3.2 MB"; String.format uses
        // the default locale, so the decimal separator may be a comma.
        return String.format("%.1f MB", size / (1024.0 * 1024.0));
    }

    public boolean isAd() {
        return isAd;
    }
}
