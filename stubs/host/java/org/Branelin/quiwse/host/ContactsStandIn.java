// Stands in for the device's contacts provider (authority "com.android.contacts"): the contacts
// table in SQLite, its filter URI narrowing by display name, and updates such as custom_ringtone.
package org.Branelin.quiwse.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    public static ContactsStandIn register() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    public static Uri addContact(String name, boolean hasPhone, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        values.put(Contacts.HAS_PHONE_NUMBER, hasPhone ? 1 : 0);
        values.put(Contacts.STARRED, starred ? 1 : 0);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " custom_ringtone TEXT, starred INTEGER DEFAULT 0, contact_status TEXT, contact_presence INTEGER,"
                + " photo_id INTEGER, lookup TEXT, has_phone_number INTEGER DEFAULT 0)");
        return true;
    }

    /**
     * contacts/<id> names one row; contacts/filter/<text> the rows with a name word starting with
     * the text. Returns the condition, then its args.
     */
    private static String[] scope(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() > 1 && "filter".equals(path.get(1))) {
            String text = path.size() > 2 ? path.get(2) : "";
            return new String[]{"display_name LIKE ? OR display_name LIKE ?", text + "%", "% " + text + "%"};
        }
        return path.size() > 1 ? new String[]{"_id=?", path.get(1)} : new String[]{null};
    }

    private static String[] args(String[] scope, String[] selectionArgs) {
        String[] own = new String[scope.length - 1];
        System.arraycopy(scope, 1, own, 0, own.length);
        return DatabaseUtils.appendSelectionArgs(selectionArgs, own);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] scope = scope(uri);
        return db.query("contacts", projection, DatabaseUtils.concatenateWhere(selection, scope[0]),
                args(scope, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] scope = scope(uri);
        return db.update("contacts", values, DatabaseUtils.concatenateWhere(selection, scope[0]),
                args(scope, selectionArgs));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts a contact row directly. The platform contacts provider refuses inserts on the
        // aggregate contacts URI.
        return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, whereas the platform provider deletes the matching
        // contacts.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, whereas the platform provider returns a MIME type for
        // contact URIs.
        return null;
    }
}
