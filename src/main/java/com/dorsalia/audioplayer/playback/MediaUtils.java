/*
 * Static media helpers for the player: a check for running services, album-art loading, duration
 * formatting, and a MediaStore query for files in the editor's output folders. Art comes from one
 * of two sources, chosen by path. Paths containing "AudioEditorCutter/MetadataChange" have their
 * embedded picture decoded, and all other paths read the MediaStore album-art entry for their
 * album id. loadEditorSongs runs one query per entry in editorFolderNames. It joins the results in
 * that folder order, with each folder's files newest first.
 */
package com.dorsalia.audioplayer.playback;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.dorsalia.audioeditor.AudioItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MediaUtils {
    /**
     * Matched as substrings after "AudioEditorCutter/" by loadEditorSongs; their order sets the
     * order of its results.
     */
    public static String[] editorFolderNames = {"Trimmed", "Merged", "Mixed",
            "Format Conversion", "MetadataChange", "Recordings", "VideoToAudio"};

    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name against each service that ActivityManager reports; on newer
        // Android versions that list is limited to the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no embedded picture, no MediaStore art, or the open fails. The
     * embedded branch has no try around setDataSource, so its exceptions reach the caller.
     */
    public static Bitmap loadArtwork(Context mContext, Long albumId, String path) {
        byte[] embeddedPicture;
        Bitmap thumb = null;
        // Marker paths never consult MediaStore, even when they have no embedded picture.
        if (path.contains("AudioEditorCutter/MetadataChange")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            embeddedPicture = retriever.getEmbeddedPicture();
            try {
                // The retriever is released before decoding, since only the byte array is still
                // needed.
                retriever.release();
            } catch (Exception e) {
            }
            if (embeddedPicture != null) {
                thumb = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
            } else {
                return null;
            }
        } else {
            final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
            // Album-art entries are this base URI with the album id appended, for example id 42
            // gives .../albumart/42.
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            ParcelFileDescriptor pfd = null;
            try {
                // A null albumId fails unboxing here, and the catch below turns that into a null
                // return.
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    return null;
                }
                thumb = BitmapFactory.decodeFileDescriptor(
                        pfd.getFileDescriptor(), null, sBitmapOptions);
                pfd.close();
            } catch (Exception e) {
                return null;
            }
        }
        return thumb;
    }

    public static boolean isJellyBeanOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Follows the same steps as loadArtwork, including letting setDataSource exceptions on the
     * marker branch reach the caller.
     */
    public static Bitmap loadCurrentArtwork(Context mContext, Long albumId, String path) {
        byte[] embeddedPicture;
        Bitmap thumb = null;
        if (path.contains("AudioEditorCutter/MetadataChange")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            embeddedPicture = retriever.getEmbeddedPicture();
            try {
                retriever.release();
            } catch (Exception e) {
            }
            if (embeddedPicture != null) {
                thumb = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
            } else {
                return null;
            }
        } else {
            final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            ParcelFileDescriptor pfd = null;
            try {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    return null;
                }
                thumb = BitmapFactory.decodeFileDescriptor(
                        pfd.getFileDescriptor(), null, sBitmapOptions);
                pfd.close();
            } catch (Exception e) {
                return null;
            }
        }
        return thumb;
    }

    /**
     * Builds the URI without checking that any art exists, so failures show up only when the URI
     * is loaded. A null albumId fails unboxing and yields null.
     */
    public static Uri getAlbumArtUri(Context context, Long albumId) {

        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            return ContentUris.withAppendedId(sArtworkUri, albumId);
        } catch (Error e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Minutes and seconds are zero-padded to two digits and hours are not: 3,725,000 ms gives
     * "1:02:05", 65,000 ms gives "01:05".
     */
    public static String formatDuration(long duration) {
        final long hours = TimeUnit.MILLISECONDS.toHours(duration);
        final long mins = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        final long secs = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        String hourStr;
        String minStr;
        String secStr;
        if (secs < 10) {
            secStr = "0";
        } else {
            secStr = "";
        }
        secStr += secs;
        if (mins < 10) {
            minStr = "0";
        } else {
            minStr = "";
        }
        minStr += mins;
        hourStr = "" + hours;

        if (hours > 0) {
            return hourStr + ":" + minStr + ":" + secStr;
        } else {
            return minStr + ":" + secStr;
        }
    }

    public static ArrayList<Song> loadEditorSongs(Context context) {
        Song song;
        CursorLoader cursorLoader;
        Cursor cursor;
        ArrayList<Song> editorSongs = new ArrayList<Song>();
        for (String folder : editorFolderNames) {
            // With the surrounding % signs the LIKE pattern matches any path containing the
            // substring, so "Trimmed" matches "%AudioEditorCutter/Trimmed%".
            folder = folder + "%";
            cursorLoader = new CursorLoader(
                    context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    AudioItem.projection,
                    MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE
                            + " > ?",
                    new String[]{"%AudioEditorCutter/" + folder, "0"}, // only non-empty files
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");

            // loadInBackground runs the query synchronously on the calling thread.
            cursor = cursorLoader.loadInBackground();

            // A null or empty cursor skips that folder.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst(); // element 0
                do {
                    song = new Song();
                    String title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long duration = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    long albumId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // Entries shorter than 100 ms are left out.
                    if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >= 100l) {
                        song.setDisplayName(title);
                        // displayName gets the track title and title gets the album, so
                        // SongListAdapter shows the track title as the row title and the album in
                        // the detail line.
                        song.setTitle(album);
                        song.setArtist(artist);
                        song.setDuration(duration);
                        song.setPath(path);
                        song.setAlbumId(albumId);
                        editorSongs.add(song);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

        }
        return editorSongs;
    }
}
