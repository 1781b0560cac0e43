/*
 * Opens an SQLite file at a fixed path and keeps one cached handle, creating or upgrading the
 * schema to a target version on first open. The constructor makes sure the parent directory
 * exists. A writable open runs onCreate for a new file (stored version 0) or onUpgrade for any
 * other mismatch. It does this inside a transaction and then stores the new version. A readable
 * open tries the writable path first and falls back to a read-only handle only when the versions
 * already match. Both getters are synchronized, and an opening flag rejects re-entry from inside
 * onCreate or onUpgrade.
 */
package org.Branelin.quiwse.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

import org.Branelin.quiwse.editer.util.Logger;

public abstract class VersionedDatabase {
    private SQLiteDatabase database = null;
    private boolean opening = false;
    private final String path;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database);

    public VersionedDatabase(String path, SQLiteDatabase.CursorFactory factory, int version) {
        // Version 0 marks a new file, so the target must be at least 1 for creation to be
        // detected.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.path = path;
        this.factory = factory;
        this.version = version;

        File dbDir = new File(this.path).getParentFile();
        if (dbDir.exists()) {

        	// A plain file sitting where the directory should be is deleted and replaced by a
        	// directory. The mkdirs result is only logged, never checked.
        	if(!dbDir.isDirectory()){
        		if (dbDir.delete()) {
        			Logger.log("D",""+ dbDir.mkdirs());
        		}
        	}
        	
        } else {
        	Logger.log("D",""+ dbDir.mkdirs());
        }
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase result;
        // A read-only cached handle is not reused here; a fresh writable one replaces it.
        if (this.database == null || !this.database.isOpen() || this.database.isReadOnly()) {
            if (this.opening) {
                throw new IllegalStateException("getWritableDatabase called recursively");
            }
            SQLiteDatabase db = null;
            try {
                this.opening = true;
                db = SQLiteDatabase.openOrCreateDatabase(this.path, this.factory);
                int version = db.getVersion();
                if (version != this.version) {
                    db.beginTransaction();
                    try {
                        // Any stored version other than 0, including one higher than the target,
                        // goes to onUpgrade.
                        if (version == 0) {
                            onCreate(db);
                        } else {
                            onUpgrade(db);
                        }
                        // The version is stored inside the transaction, so if onCreate or
                        // onUpgrade throws it stays unchanged and the next open retries.
                        db.setVersion(this.version);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (Throwable error) {
                this.opening = false;
                if (db != null) {
                    db.close();
                }
                throw error;
            }
            this.opening = false;
            // The previous handle, for example a read-only one, is closed only after the new one
            // opened cleanly; errors while closing it are ignored.
            if (this.database != null) {
                try {
                    this.database.close();
                } catch (Exception e) {
                }
            }
            this.database = db;
            result = this.database;
        } else {
            result = this.database;
        }
        return result;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase result;
        if (this.database == null || !this.database.isOpen()) {
            if (this.opening) {
                throw new IllegalStateException("getReadableDatabase called recursively");
            }
            SQLiteDatabase db = null;
            try {
                // Prefers a writable handle and falls back to read-only only on SQLiteException.
                result = getWritableDatabase();
            } catch (SQLiteException e) {
                try {
                    this.opening = true;
                    db = SQLiteDatabase.openDatabase(this.path, this.factory, SQLiteDatabase.OPEN_READONLY);
                    // A read-only handle cannot change the schema, so a version mismatch is an
                    // error instead of a migration.
                    if (db.getVersion() != this.version) {
                        throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + this.version + ": " + this.path);
                    }
                    this.database = db;
                    result = this.database;
                } finally {
                    this.opening = false;
                    // The handle is closed only when it was not adopted, which happens when the
                    // version check threw.
                    if (db != null && db != this.database) {
                        db.close();
                    }
                }
            }
        } else {
            result = this.database;
        }
        return result;
    }
}
