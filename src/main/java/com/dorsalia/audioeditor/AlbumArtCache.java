/*
 * Reads the device's audio rows from MediaStore into small song records and groups them for the
 * file picker. query is the single source: every public helper reruns it, then either counts the
 * matches per parent folder or keeps the files of one folder. The mp3 variants narrow the query
 * with a case-insensitive extension match before the same grouping. Records are filled only by
 * query and read through the getters.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A song of the device (its MediaStore row), with the folder and file queries of the file picker.
 */
public class AlbumArtCache {

    /**
     * Columns 0 to 2 of the query's projection; type is derived from columns 3 to 5.
     */
    long albumId;
    String title;
    String path;
    String type;

    /**
     * Every non-empty audio file of the device, newest first, filtered by the optional selection.
     */
    static ArrayList<AlbumArtCache> query(Context context, String selection, String[] args) {
        ArrayList<AlbumArtCache> songs = new ArrayList<>();
        // The projection order fixes the column indexes read below; the selection always keeps
        // SIZE > 0 and appends the caller's clause with AND, whose ? marks are filled from args.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_RINGTONE,
                        MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION},
                MediaStore.Audio.Media.SIZE + " > 0" + (selection == null ? "" : " AND " + selection), args,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            AlbumArtCache song = new AlbumArtCache();
            song.albumId = cursor.getLong(0);
            song.title = cursor.getString(1);
            song.path = cursor.getString(2);
            // The first set flag wins, in the order ringtone, alarm, notification: a row flagged
            // both alarm and notification becomes "A", and a row with none set becomes "M".
            song.type = cursor.getInt(3) != 0 ? "R" : cursor.getInt(4) != 0 ? "A" : cursor.getInt(5) != 0 ? "N" : "M";
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    static Map<String, Integer> countByFolder(List<AlbumArtCache> songs) {
        // A TreeMap keeps the folders sorted by path: /m/a.mp3, /m/b.mp3 and /n/c.mp3 give {/m=2,
        // /n=1}.
        Map<String, Integer> folders = new TreeMap<>();
        for (AlbumArtCache song : songs) {
            String folder = new File(song.path).getParent();
            Integer count = folders.get(folder);
            folders.put(folder, count == null ? 1 : count + 1);
        }
        return folders;
    }

    static List<AlbumArtCache> inFolder(List<AlbumArtCache> songs, String folder) {
        List<AlbumArtCache> files = new ArrayList<>();
        for (AlbumArtCache song : songs) {
            // Exact match on the parent folder, so files in subfolders of folder are left out.
            if (folder.equals(new File(song.path).getParent())) {
                files.add(song);
            }
        }
        return files;
    }

    /**
     * The mp3 files only: the tag editor writes ID3 tags.
     */
    static List<AlbumArtCache> mp3Files(Context context) {
        // Lower-casing the path makes the suffix match case-insensitive, so SONG.MP3 qualifies.
        return query(context, "lower(" + MediaStore.Audio.Media.DATA + ") like ?", new String[]{"%.mp3"});
    }

    /** Folders holding audio, with their file counts, by folder path. */
    public static Map<String, Integer> audioFolders(Context context) {
        return countByFolder(query(context, null, null));
    }

    /** Folders holding mp3 files, for the tag editor. */
    public static Map<String, Integer> mp3Folders(Context context) {
        return countByFolder(mp3Files(context));
    }

    /** The audio files of one folder. */
    public static List<AlbumArtCache> audioFilesIn(Context context, String folder) {
        return inFolder(query(context, null, null), folder);
    }

    /** The mp3 files of one folder, for the tag editor. */
    public static List<AlbumArtCache> mp3FilesIn(Context context, String folder) {
        return inFolder(mp3Files(context), folder);
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The album id, for the album art.
     */
    public long getId() {
        return albumId;
    }

    /**
     * "R" ringtone, "A" alarm, "N" notification, "M" music.
     */
    public String getType() {
        return type;
    }
}
