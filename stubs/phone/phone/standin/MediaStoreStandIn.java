/*
 * Stands in for the phone's media provider (authority "media": MediaStore.Audio, Video, Images and Files) under
 * Robolectric. An in-memory SQLite table holds a row for every audio and video file on external storage, kept in
 * step with the files before every call: a new or rewritten file is (re)read with ffprobe, a row whose file is gone
 * goes. Deleting a row deletes its file, as on Android 10 and later. Album art cannot be opened (the app falls back
 * to its placeholder). Registered by PhoneStandIns.install(); the app never calls it.
 */
package phone.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    /** Path segment after the volume, by media_type: 0 = every file, 1 = images, 2 = audio, 3 = video. */
    private static final List<String> KINDS = Arrays.asList("file", "images", "audio", "video");

    private SQLiteDatabase db;
    /** path -> "mtime:size" of the file when its row was last read from it. */
    private final Map<String, String> stamps = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " media_type INTEGER DEFAULT 0, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_id INTEGER, duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " mime_type TEXT, _display_name TEXT, bucket_display_name TEXT, is_ringtone INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        long[] target = target(uri);
        sync();
        Cursor cursor = copy(db.query("files", projection, where(target, selection), selectionArgs, null, null,
                sortOrder));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long[] target = target(uri);
        if (target[1] >= 0) {
            throw new IllegalArgumentException("Insert on an item Uri: " + uri);
        }
        sync();
        String path = values.getAsString("_data");
        long id = path == null ? -1 : idOf(path);
        if (id >= 0) {
            db.update("files", values, "_id=" + id, null);
        } else {
            ContentValues row = new ContentValues();
            if (path != null && new File(path).isFile()) {
                row = newRow(new File(path));
                stamps.put(path, stamp(new File(path)));
            }
            if (target[0] > 0) {
                row.put("media_type", target[0]);
            }
            row.putAll(values);
            id = db.insertOrThrow("files", null, row);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long[] target = target(uri);
        sync();
        int count = db.update("files", values, where(target, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long[] target = target(uri);
        sync();
        String where = where(target, selection);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                    stamps.remove(cursor.getString(0));
                }
            }
        }
        int count = db.delete("files", where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // Only an item Uri gets a type here, namely its row's mime_type; a collection Uri
            // gives null, where the phone's media provider answers with a vnd.android.cursor.dir
            // type.
            return target(uri)[1] >= 0 && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every album-art Uri fails here, whereas the phone's media provider serves the cover
        // picture it stores for the album.
        if (uri.getPathSegments().contains("albumart")) {
            throw new FileNotFoundException("No album art: " + uri);
        }
        String path = null;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (target(uri)[1] >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** {media_type or 0 for every file, _id or -1} of content://media/<volume>/<kind>[/media][/<id>]. */
    private static long[] target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The volume segment is never checked, so external, internal or any other name reaches the
        // same table, unlike the phone's provider, which keeps its volumes apart and rejects an
        // unknown one.
        int type = segments.size() > 1 ? KINDS.indexOf(segments.get(1)) : -1;
        int idAt = type == 0 ? 2 : 3;
        if (type < 0 || (type > 0 && (segments.size() < 3 || !segments.get(2).equals("media")))
                || segments.size() > idAt + 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return new long[]{type, segments.size() > idAt ? Long.parseLong(segments.get(idAt)) : -1};
    }

    private static String where(long[] target, String selection) {
        String where = target[0] == 0 ? "1" : "media_type=" + target[0];
        if (target[1] >= 0) {
            where += " AND _id=" + target[1];
        }
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    /** Brings the table in step with the files: rows for new or changed files, none for missing ones. */
    private void sync() {
        Map<String, Long> rows = new HashMap<>();
        try (Cursor cursor = db.query("files", new String[]{"_data", "_id"}, "_data IS NOT NULL", null, null, null,
                null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        Set<String> paths = new LinkedHashSet<>();
        walk(Environment.getExternalStorageDirectory(), paths);
        for (Map.Entry<String, Long> row : rows.entrySet()) {
            if (new File(row.getKey()).isFile()) {
                paths.add(row.getKey());
            } else {
                db.delete("files", "_id=" + row.getValue(), null);
                stamps.remove(row.getKey());
            }
        }
        for (String path : paths) {
            File file = new File(path);
            String stamp = stamp(file);
            Long id = rows.get(path);
            if (id == null) {
                db.insert("files", null, newRow(file));
            } else if (!stamp.equals(stamps.get(path))) {
                db.update("files", describe(file), "_id=" + id, null);
            }
            stamps.put(path, stamp);
        }
    }

    private static void walk(File dir, Set<String> paths) {
        File[] files = dir == null || new File(dir, ".nomedia").exists() ? null : dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory() && !f.getName().startsWith(".")) {
                walk(f, paths);
            } else if (f.isFile() && MediaProbe.mimeOf(f.getName()) != null) {
                paths.add(f.getAbsolutePath());
            }
        }
    }

    private static String stamp(File file) {
        return file.lastModified() + ":" + file.length();
    }

    /** describe() plus what a first scan sets: media type, date added (the file's time) and the tone flags. */
    private ContentValues newRow(File file) {
        ContentValues row = describe(file);
        String mime = row.getAsString("mime_type");
        String path = file.getAbsolutePath();
        boolean ringtone = path.contains("/Ringtones/");
        boolean alarm = path.contains("/Alarms/");
        boolean notification = path.contains("/Notifications/");
        row.put("media_type", mime == null ? FileColumns.MEDIA_TYPE_NONE
                : mime.startsWith("audio/") ? FileColumns.MEDIA_TYPE_AUDIO
                : mime.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO
                : mime.startsWith("image/") ? FileColumns.MEDIA_TYPE_IMAGE : FileColumns.MEDIA_TYPE_NONE);
        // date_added comes from the file's modification time here; the phone's provider records
        // when the row was created.
        row.put("date_added", file.lastModified() / 1000);
        row.put("is_ringtone", ringtone ? 1 : 0);
        row.put("is_alarm", alarm ? 1 : 0);
        row.put("is_notification", notification ? 1 : 0);
        row.put("is_music", row.getAsInteger("media_type") == FileColumns.MEDIA_TYPE_AUDIO
                && !ringtone && !alarm && !notification ? 1 : 0);
        return row;
    }

    /** The columns read from the file itself. */
    private ContentValues describe(File file) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        String folder = file.getParentFile() == null ? "" : file.getParentFile().getName();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("bucket_display_name", folder);
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        String mime = MediaProbe.mimeOf(name);
        if (mime == null) {
            return row;
        }
        MediaProbe probe = MediaProbe.of(file);
        row.put("mime_type", probe == null ? mime : probe.mime);
        String artist = probe == null || probe.artist == null ? "<unknown>" : probe.artist;
        String album = probe == null || probe.album == null ? folder : probe.album;
        if (probe != null && probe.title != null) {
            row.put("title", probe.title);
        }
        row.put("artist", artist);
        row.put("artist_id", groupId("artist", artist));
        row.put("album", album);
        row.put("album_id", groupId("album", album));
        row.put("duration", probe == null || probe.durationMs < 0 ? null : probe.durationMs);
        return row;
    }

    /** The id the rows with this artist or album share, or a new one. */
    private long groupId(String column, String value) {
        try (Cursor cursor = db.rawQuery("SELECT " + column + "_id FROM files WHERE " + column + "=? UNION ALL"
                + " SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM files", new String[]{value})) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private long idOf(String path) {
        try (Cursor cursor = db.query("files", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** A copy of the rows, so the caller's cursor does not read the database after the call. */
    static Cursor copy(Cursor from) {
        MatrixCursor to = new MatrixCursor(from.getColumnNames(), from.getCount());
        while (from.moveToNext()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < from.getColumnCount(); i++) {
                int type = from.getType(i);
                row.add(type == Cursor.FIELD_TYPE_INTEGER ? (Object) from.getLong(i)
                        : type == Cursor.FIELD_TYPE_FLOAT ? (Object) from.getDouble(i)
                        : type == Cursor.FIELD_TYPE_BLOB ? from.getBlob(i) : from.getString(i));
            }
            to.addRow(row);
        }
        from.close();
        return to;
    }
}
