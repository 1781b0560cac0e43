/*
 * Binder returned from onBind so a bound client can reach the PlaybackService object directly.
 */
package org.Branelin.quiwse.player;

import android.os.Binder;

public class PlaybackBinder extends Binder {

    final PlaybackService service;

    public PlaybackBinder(PlaybackService service) {
        this.service = service;
    }

    public PlaybackService getService() {
        return this.service;
    }
}
