/*
 * Forwards every content change to DownloadService.updateDownloads, running on the Looper of the
 * thread that constructed it, through new Handler().
 */
package org.Branelin.quiwse.download;

import android.database.ContentObserver;
import android.os.Handler;

class DownloadObserver extends ContentObserver {

    final DownloadService service;

    public DownloadObserver(DownloadService service) {
        super(new Handler());
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        service.updateDownloads();
    }
}
