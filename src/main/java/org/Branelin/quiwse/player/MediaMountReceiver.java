package org.Branelin.quiwse.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops playback when the storage that holds the songs is ejected.
 */
class MediaMountReceiver extends BroadcastReceiver {
    final PlaybackService service;

    MediaMountReceiver(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            service.stopPlayer();
        }
    }
}
