package org.Branelin.quiwse.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;

import org.Branelin.quiwse.util.AppConstants;

/**
 * Keeps the in-memory downloads in step with the queue provider through UpdateThread passes and
 * runs at most three DownloadThread transfers at once.
 */
public class DownloadService extends Service {
    /** Ordered by id, like the cursor UpdateThread walks. */
    final ArrayList<DownloadInfo> downloads = new ArrayList<>();
    /** Ids whose DownloadThread has not finished yet. */
    final HashSet<Integer> transfers = new HashSet<>();
    UpdateThread updateThread;
    boolean pendingUpdate;
    DownloadNotifier notifier;
    MediaScanConnection connection;
    CharArrayBuffer oldBuffer;
    CharArrayBuffer newBuffer;
    private DownloadObserver observer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new DownloadNotifier(this);
        connection = new MediaScanConnection(this, this);
        observer = new DownloadObserver(this);
        getContentResolver().registerContentObserver(DownloadStatus.contentUri, true, observer);
        updateDownloads();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateDownloads();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    /** Asks for one more pass, starting UpdateThread when none runs. */
    void updateDownloads() {
        synchronized (this) {
            pendingUpdate = true;
            if (updateThread == null) {
                updateThread = new UpdateThread(this);
                updateThread.start();
            }
        }
    }

    boolean insertDownload(Cursor cursor, int position, boolean networkAvailable, long now, boolean canStart) {
        DownloadInfo info = new DownloadInfo(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("hint")),
                cursor.getString(cursor.getColumnIndexOrThrow("mimetype")),
                cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                cursor.getInt(cursor.getColumnIndexOrThrow("control")),
                cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                cursor.getInt(cursor.getColumnIndexOrThrow("numfailed")),
                0, 0,
                cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
                cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        downloads.add(position, info);
        return startOrFinish(info, cursor, networkAvailable, now, canStart);
    }

    boolean updateDownload(Cursor cursor, int position, boolean networkAvailable, long now, boolean canStart) {
        DownloadInfo info = downloads.get(position);
        info.title = stringFromCursor(info.title, cursor, "title");
        info.description = stringFromCursor(info.description, cursor, "hint");
        info.mimeType = stringFromCursor(info.mimeType, cursor, "mimetype");
        info.artist = stringFromCursor(info.artist, cursor, "artist");
        info.control = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
        info.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        info.retryCount = cursor.getInt(cursor.getColumnIndexOrThrow("numfailed"));
        info.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        info.totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        info.filePath = stringFromCursor(info.filePath, cursor, "_data");
        // control 1 pauses: the running transfer sees the flag and stops after its current chunk.
        info.cancelled = info.control == 1;
        return startOrFinish(info, cursor, networkAvailable, now, canStart);
    }

    /**
     * Starts a transfer for a row that may start; for a finished row whose completion notice has
     * been shown (visibility 1), scans the file once and hands the row to DownloadReceiver's move.
     */
    private boolean startOrFinish(DownloadInfo info, Cursor cursor, boolean networkAvailable, long now, boolean canStart) {
        Uri uri = Uri.parse(DownloadStatus.contentUri + "/" + info.id);
        if (info.status == 200) {
            if (cursor.getInt(cursor.getColumnIndexOrThrow("visibility")) == 1
                    && cursor.getInt(cursor.getColumnIndexOrThrow("scaned")) == 0) {
                if (!connection.isConnected()) {
                    connection.connect();
                }
                if (connection.isConnected()) {
                    connection.scanFile(info.filePath, info.mimeType);
                }
                ContentValues values = new ContentValues();
                values.put("scaned", 1);
                getContentResolver().update(uri, values, null, null);
                Intent intent = new Intent(AppConstants.ACTION_MOVE, uri);
                intent.setClassName(this, DownloadReceiver.class.getName());
                sendBroadcast(intent);
            }
            return false;
        }
        boolean noStatus = cursor.isNull(cursor.getColumnIndexOrThrow("status"));
        synchronized (this) {
            if (!canStart || !info.passThrough(networkAvailable) || !info.canStart(now) || transfers.contains(info.id)) {
                // A new row with no status that may not start yet waits (193, no failure counted),
                // so the Download Tasks screen lists it.
                if (noStatus) {
                    info.status = 193;
                    ContentValues values = new ContentValues();
                    values.put("status", 193);
                    getContentResolver().update(uri, values, null, null);
                }
                return false;
            }
            transfers.add(info.id);
        }
        // Marked running at once so the next pass counts it against the limit of three, but only
        // while the row still holds the status this pass read: a transfer that ended after the
        // query has written its own, and is not started again.
        ContentValues values = new ContentValues();
        values.put("status", 190);
        if (getContentResolver().update(uri, values, noStatus ? "status IS NULL" : "status=?",
                noStatus ? null : new String[]{String.valueOf(info.status)}) == 0) {
            synchronized (this) {
                transfers.remove(info.id);
            }
            return false;
        }
        info.status = 190;
        new DownloadThread(this, info, cursor.getString(cursor.getColumnIndexOrThrow("uri"))).start();
        return true;
    }

    /** Drops the entry whose row is gone; its transfer, if any, stops. */
    void deleteDownload(int position) {
        downloads.remove(position).cancelled = true;
    }

    /** A running transfer, or a finished row not yet moved, keeps the service. */
    boolean needsService(int position) {
        DownloadInfo info = downloads.get(position);
        synchronized (this) {
            return transfers.contains(info.id) || info.status == 200;
        }
    }

    /**
     * -1 when nothing is due (finished, failed or paused), 0 when work is due now, else the delay
     * until the retry backoff ends.
     */
    long nextAction(int position, long now) {
        DownloadInfo info = downloads.get(position);
        if (info.isTerminal() || info.control == 1) {
            return -1;
        }
        if (info.status != 193 || info.retryCount == 0) {
            return 0;
        }
        long when = info.nextRetryTime();
        return when <= now ? 0 : when - now;
    }

    /** Returns old when the column holds the same text, compared through the reused buffers. */
    private String stringFromCursor(String old, Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        if (old == null || cursor.isNull(index)) {
            return cursor.getString(index);
        }
        if (newBuffer == null) {
            newBuffer = new CharArrayBuffer(128);
        }
        cursor.copyStringToBuffer(index, newBuffer);
        int length = newBuffer.sizeCopied;
        if (length != old.length()) {
            return new String(newBuffer.data, 0, length);
        }
        if (oldBuffer == null || oldBuffer.data.length < length) {
            oldBuffer = new CharArrayBuffer(length);
        }
        old.getChars(0, length, oldBuffer.data, 0);
        for (int i = 0; i < length; i++) {
            if (oldBuffer.data[i] != newBuffer.data[i]) {
                return new String(newBuffer.data, 0, length);
            }
        }
        return old;
    }
}
