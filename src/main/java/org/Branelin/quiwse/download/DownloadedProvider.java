/*
 * Exposes SQLite table mdd through a ContentProvider, matching the collection URI (path mdd) and
 * single-row URIs (mdd/<number>) under this package's .mdd authority. The database comes from
 * DownloadedDatabaseHelper, which receives this provider, while createTable and dropTable hold the
 * schema SQL. Each data operation catches its own exceptions, prints the trace and returns null or
 * 0. Writes notify observers on the request URI, and query cursors are registered on that URI.
 */
package org.Branelin.quiwse.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.Branelin.quiwse.util.AppConstants;
import org.Branelin.quiwse.util.VersionedDatabase;

public class DownloadedProvider extends ContentProvider {

    static final String databasePath = AppConstants.getDatabaseDirectory() + "mdd.db";

    private static final String authority = AppConstants.packageName + ".mdd";
    private static final String typeDir = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd." + authority;
    private static final String typeItem = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd." + authority;

    private static final int ROWS = 1;
    private static final int ROW = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, "mdd", ROWS);
        uriMatcher.addURI(authority, "mdd/#", ROW);
    }

    private VersionedDatabase dbHelper = null;

    /**
     * If the helper constructor throws, onCreate reports false and dbHelper stays null, so later
     * calls fail inside their try blocks and return null or 0.
     */
    @Override
    public boolean onCreate() {
        boolean ret = false;
		try {
			dbHelper = new DownloadedDatabaseHelper(this);
			ret = true;
		} catch (Exception e) {
			// The database helper could not be created.
		}
		return ret;
    }

    @Override
    public String getType(Uri uri) {
        String ret = null;
        switch (uriMatcher.match(uri)) {
            case ROWS:
                ret = typeDir;
                break;
            case ROW:
                ret = typeItem;
                break;
            // Unlike the data methods, getType lets this exception reach the caller.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only the collection URI accepts inserts; a row URI throws, and the catch below turns
            // that into a null result.
            if (uriMatcher.match(uri) == ROWS) {
                long id = db.insert("mdd", null, values);
                // db.insert returns -1 on failure, for example when a not-null column of mdd is
                // missing, which leaves the result null.
                if (id != -1) {
                    // For example, new row id 7 gives DownloadContract.contentUri + "/7".
                    ret = Uri.parse(DownloadContract.contentUri + "/" + id);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            } else {
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (uriMatcher.match(uri)) {
            case ROWS:
                qb.setTables("mdd");
                break;
            case ROW:
                qb.setTables("mdd");
                qb.appendWhere("_id=");
                // Path segment 1 is the numeric id from mdd/<id>; the builder joins this clause
                // with any caller selection using AND.
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            ret = qb.query(db, projection, selection,
                           selectionArgs, null, null, sortOrder);
            if (ret != null)
                ret = new CursorWrapper(ret);
            if (ret != null)
                ret.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
            case ROWS:
            case ROW:
                // Example: where "title=?" on .../mdd/5 becomes "( title=? ) AND  ( _id = 5 ) ". A
                // null where on the collection URI leaves the clause empty, so every row is
                // updated.
                String finalWhere = "";
                if (where != null) {
                    finalWhere = uriMatcher.match(uri) == ROWS ?
                                        "( " + where + " )" : "( " + where + " ) AND ";
                }
                if (uriMatcher.match(uri) == ROW) {
                    finalWhere = finalWhere + " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
                }
                // SQLiteDatabase.update rejects empty values, so the update is skipped and 0 is
                // returned, yet observers are still notified.
                if (values.size() > 0) {
                    count = db.update("mdd",
                            values, finalWhere, whereArgs);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // Thrown inside the try, so the catch below turns it into a return of 0.
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
            case ROWS:
            case ROW:
                String finalWhere = "";
                // Built as in update: a null where on the collection URI deletes every row of mdd.
                if (where != null) {
                    finalWhere = uriMatcher.match(uri) == ROWS ?
                                        "( " + where + " )" : "( " + where + " ) AND ";
                }
                if (uriMatcher.match(uri) == ROW) {
                    finalWhere = finalWhere + " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
                }
                count = db.delete("mdd",
                                  finalWhere, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * mimetype, _data and uri are declared not null, so inserts missing any of them fail.
     */
    final void createTable(SQLiteDatabase db) {
        String createStatement = "CREATE TABLE mdd(_id INTEGER PRIMARY KEY AUTOINCREMENT,mimetype TEXT not null, "
                + "_data TEXT not null, uri TEXT not null, lastmod BIGINT, artist TEXT, title TEXT, pic TEXT, "
                + "lyric TEXT, album TEXT);";
        db.execSQL(createStatement);
    }

    final void dropTable(SQLiteDatabase db) {
        // IF EXISTS keeps the drop from failing when mdd has not been created yet.
        String dropSql = "DROP TABLE IF EXISTS mdd";
        db.execSQL(dropSql);
    }

}
