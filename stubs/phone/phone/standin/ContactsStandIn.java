/*
 * Stands in for the phone's contacts provider (authority "com.android.contacts") under Robolectric: an in-memory
 * SQLite table of contacts with _id, display_name, custom_ringtone and lookup, read and written through
 * ContactsContract.Contacts.CONTENT_URI, content://com.android.contacts/contacts/<id> and the lookup Uris
 * (contacts/lookup/<key>[/<id>]). addContact() lets a test put a contact there. Registered by
 * PhoneStandIns.install(); the app never calls it.
 */
package phone.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    /** Adds a contact of that name and returns its Uri, content://com.android.contacts/contacts/<id>. */
    public static Uri addContact(String name) {
        PhoneStandIns.install();
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, values);
    }

    /** The contact's custom_ringtone, or null. */
    public static String customRingtone(Uri contact) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(contact,
                new String[]{Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " custom_ringtone TEXT, lookup TEXT, starred INTEGER DEFAULT 0,"
                + " send_to_voicemail INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A projection naming any other Contacts column, such as has_phone_number, fails in SQLite
        // here, where a phone's provider has it.
        Cursor cursor = MediaStoreStandIn.copy(db.query("contacts", projection, where(uri, selection),
                selectionArgs, null, null, sortOrder));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Accepts an insert on the contacts directory, which a phone's provider refuses, since
        // contacts there are made from raw contacts.
        if (!"1".equals(where(uri, null))) {
            throw new IllegalArgumentException("Insert on an item Uri: " + uri);
        }
        long id = db.insertOrThrow("contacts", null, values);
        if (values.getAsString(Contacts.LOOKUP_KEY) == null) {
            // A contact added without a key gets the lookup key standin and its id, e.g. standin3
            // for id 3, where a phone's provider builds its own keys.
            db.execSQL("UPDATE contacts SET lookup='standin" + id + "' WHERE _id=" + id);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("contacts", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("contacts", where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "1".equals(where(uri, null)) ? Contacts.CONTENT_TYPE : Contacts.CONTENT_ITEM_TYPE;
    }

    /** contacts, contacts/<id>, contacts/lookup/<key> and contacts/lookup/<key>/<id> as a WHERE clause. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String where;
        if (segments.size() == 1 && segments.get(0).equals("contacts")) {
            where = "1";
        } else if (segments.size() == 2 && segments.get(0).equals("contacts")
                && TextUtils.isDigitsOnly(segments.get(1))) {
            where = "_id=" + segments.get(1);
        } else if ((segments.size() == 3 || segments.size() == 4) && segments.get(0).equals("contacts")
                && segments.get(1).equals("lookup")) {
            where = "lookup=" + DatabaseUtils.sqlEscapeString(segments.get(2));
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }
}
