/*
 * Handles PlaybackService's delayed idle message: if nothing is playing, no call paused playback
 * and no client is bound, the service stops itself and tells listeners it is closing.
 */
package org.Branelin.quiwse.player;

import android.os.Handler;
import android.os.Message;

class IdleTimeoutCallback implements Handler.Callback {

    final PlaybackService service;

    IdleTimeoutCallback(PlaybackService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if ((service.player == null || !service.player.isPlaying()) && !service.pausedByCall && !service.bound) {
            service.stopSelf(-1);
            service.listeners.notifyClose();
        }
        return true;
    }
}
