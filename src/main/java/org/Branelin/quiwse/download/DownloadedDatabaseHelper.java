/*
 * Opens the downloads database at DownloadedProvider.databasePath with schema version 1 and leaves
 * table creation to the provider. On any other stored version it drops and recreates the table, so
 * stored rows are lost.
 */
package org.Branelin.quiwse.download;

import android.database.sqlite.SQLiteDatabase;

import org.Branelin.quiwse.util.VersionedDatabase;

public final class DownloadedDatabaseHelper extends VersionedDatabase {
    final DownloadedProvider provider;

    public DownloadedDatabaseHelper(DownloadedProvider downloadedProvider) {
        super(DownloadedProvider.databasePath, null, 1);
        provider = downloadedProvider;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    	provider.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database) {
        provider.dropTable(database);
        provider.createTable(database);
    }
}
