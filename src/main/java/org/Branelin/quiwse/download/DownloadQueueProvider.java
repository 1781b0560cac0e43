/*
 * Exposes one SQLite table, mdq, of queued downloads through content URIs. Every operation first
 * runs the URI through the shared static matcher: code 1 means the whole table and code 2 means
 * one row whose numeric id is the second path segment. Writes notify observers of the request URI.
 * An insert always starts the download service, and an update starts it when it sets control.
 * Query, insert, update and delete catch every exception and return null or zero instead of
 * throwing.
 */
package org.Branelin.quiwse.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.Branelin.quiwse.util.AppConstants;

public class DownloadQueueProvider extends ContentProvider {
    /**
     * The URI patterns and both MIME types are built from this, so changing it changes every
     * content URI this provider answers.
     */
    private static final String authority = AppConstants.packageName + ".mdq";
    private static final String mimeTypeDir = "vnd.android.cursor.dir/vnd." + authority;
    private static final String mimeTypeItem = "vnd.android.cursor.item/vnd." + authority;
    /**
     * Codes 1 and 2 are the only cases the switch statements below accept; anything else matches
     * as NO_MATCH (-1) and is rejected.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(authority, "mdq", 1);
        // The # wildcard matches only digits, so mdq/42 gives code 2 while mdq/abc gives no match.
        uriMatcher.addURI(authority, "mdq/#", 2);
    }
    /**
     * Query, insert, update and delete dereference this, so if onCreate fails they hit a
     * NullPointerException, which they catch and turn into null or zero.
     */
    private SQLiteOpenHelper dbHelper = null;

    @Override
    public boolean onCreate() {
        // Returns false only when constructing the helper throws.
        boolean result = true;
        try {
            dbHelper = new QueueDatabaseHelper(this);
        } catch (Exception e){
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            switch (uriMatcher.match(uri)) {
                case 1:
                    q.setTables("mdq");
                    break;
                case 2:
                    q.setTables("mdq");
                    // For mdq/42 this produces _id=42; the builder ANDs it with any caller
                    // selection. The id is parsed and re-printed as a long, so only a number
                    // reaches the clause.
                    q.appendWhere("_id=");
                    q.appendWhere(Long.toString(Long.parseLong(uri.getPathSegments().get(1))));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // No grouping or having is applied, and a null projection returns all columns.
            result = q.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            if (result != null) {
                result = new CursorWrapper(result);
            }
            if (result != null) {
                // Registering the request URI lets the notifyChange calls made by the write
                // methods on that URI reach this cursor's observers.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e){
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Unlike the other operations, an unknown URI here escapes as an exception.
        String result = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                result = mimeTypeDir;
                break;
            case 2:
                result = mimeTypeItem;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return result;
    }

    final void createTable(SQLiteDatabase db) {
        // AUTOINCREMENT keeps the ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE mdq(_id INTEGER PRIMARY KEY AUTOINCREMENT,uri TEXT, method INTEGER, hint TEXT, _data TEXT, mimetype TEXT, visibility INTEGER, control INTEGER, status INTEGER, numfailed INTEGER, lastmod BIGINT, total_bytes INTEGER, current_bytes INTEGER, etag TEXT, title TEXT, album TEXT, artist TEXT, lyric TEXT, scaned BOOLEAN);");
    }

    final void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS mdq");
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only the table URI is accepted; the id of a new row comes from SQLite.
            if (uriMatcher.match(uri) != 1) {
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
            }

            Context context = getContext();
            Intent intent = new Intent(context, org.Branelin.quiwse.download.DownloadService.class);
            // The service is started once before the row is written and again after a successful
            // insert.
            context.startService(intent);
            // SQLite returns -1 on failure, in which case null is returned and nobody is notified.
            long rowId = db.insert("mdq", null, values);
            if (rowId != -1) {
                context.startService(intent);
                // The returned URI is built from DownloadStatus.contentUri rather than the request
                // URI, e.g. row 7 gives that URI plus /7.
                result = Uri.parse(org.Branelin.quiwse.download.DownloadStatus.contentUri + "/" + rowId);
                context.getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // getAsInteger gives null when the key is absent, so only an update that sets control
            // starts the service.
            boolean startService = values.getAsInteger("control") != null;
            String finalWhere = "";
            int match = uriMatcher.match(uri);
            switch (match) {
                case 1:
                case 2:
                    // For mdq/5 with where status=200 the clause becomes ( status=200 ) AND  ( _id
                    // = 5 ), and with no where it is just ( _id = 5 ). For the table URI with no
                    // where it stays empty, which makes SQLite update every row.
                    if (where != null) {
                        if (match == 1) {
                            finalWhere = "( " + where + " )";
                        } else {
                            finalWhere = "( " + where + " ) AND ";
                        }
                    }

                    if (match == 2) {
                        finalWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
                    }

                    // An empty value set skips the database call and leaves the result at 0, but
                    // observers are still notified.
                    if (values.size() > 0) {
                        result = db.update("mdq", values, finalWhere, whereArgs);
                    }
                    getContext().getContentResolver().notifyChange(uri, null);
                    if (startService) {
                        Context context = getContext();
                        context.startService(new Intent(context,
                                org.Branelin.quiwse.download.DownloadService.class));
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int match = uriMatcher.match(uri);
            String finalWhere = "";
            switch (match) {
                case 1:
                case 2:
                    // The clause is built as in update, so the table URI with no where deletes
                    // every row.
                    if (where != null) {
                        if (match == 1) {
                            finalWhere = "( " + where + " )";
                        } else {
                            finalWhere = "( " + where + " ) AND ";
                        }
                    }

                    if (match == 2) {
                        finalWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
                    }

                    result = db.delete("mdq", finalWhere, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    throw new UnsupportedOperationException("Cannot delete URI: " + uri);
            }
        } catch (Exception e) {
            // Unlike the other operations, failures here are dropped without printing a stack
            // trace.
            result = 0;
        }
        return result;
    }

}
