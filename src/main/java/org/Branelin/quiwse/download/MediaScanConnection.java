/*
 * Binds to the platform media scanner and asks DownloadService to run updateDownloads once the
 * connection is up. No scan client is passed to the base constructor, and disconnection is
 * ignored.
 */
package org.Branelin.quiwse.download;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.IBinder;

class MediaScanConnection extends MediaScannerConnection {

    final DownloadService service;

    public MediaScanConnection(DownloadService service, Context c) {
        super(c, null);
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        service.updateDownloads();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }
}
