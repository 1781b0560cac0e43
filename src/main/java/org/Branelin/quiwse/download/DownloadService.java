package org.Branelin.quiwse.download;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.util.ArrayList;

public class DownloadService extends Service {
    final ArrayList<DownloadInfo> downloads = new ArrayList<>();
    UpdateThread updateThread;
    boolean pendingUpdate;
    DownloadNotifier notifier;
    MediaScanConnection connection;
    Object oldBuffer;
    Object newBuffer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void updateDownloads() {
    }

    boolean insertDownload(Cursor cursor, int position, boolean networkAvailable, long now, boolean canStart) {
        return false;
    }

    boolean updateDownload(Cursor cursor, int position, boolean networkAvailable, long now, boolean canStart) {
        return false;
    }

    void deleteDownload(int position) {
    }

    boolean needsService(int position) {
        return false;
    }

    long nextAction(int position, long now) {
        return -1;
    }
}
