/*
 * Opens vdq.db at schema version 1 for DownloadQueueProvider and lets the provider create the
 * table on first open. Any upgrade drops the table and recreates it, discarding every stored row.
 */
package org.Branelin.quiwse.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class QueueDatabaseHelper extends SQLiteOpenHelper
{
    final DownloadQueueProvider provider;
    
    public QueueDatabaseHelper(DownloadQueueProvider provider)
    {
        super(provider.getContext(), "vdq.db", null, 1); //$NON-NLS-1$
        this.provider = provider;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        this.provider.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        this.provider.dropTable(db);
        this.provider.createTable(db);
    }
}
