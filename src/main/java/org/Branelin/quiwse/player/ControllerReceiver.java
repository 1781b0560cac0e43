/*
 * Maps the five notification controller actions to PlaybackService calls; the service registers it
 * for these actions in registerControllerReceiver.
 */
package org.Branelin.quiwse.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 리시빙 로직을 구현한다.
 */
class ControllerReceiver extends BroadcastReceiver {

    final PlaybackService service;

    ControllerReceiver(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "action.play.controller.play":
                service.startPlayback();
                return;
            case "action.play.controller.pause":
                service.pausePlayback();
                return;
            // Close stops the player, removes the notification and clears the current song.
            // playRequested false and closedByUser true make startPlayback stop instead of start
            // an online song.
            case "action.play.controller.close":
                service.stopped = true;
                service.playRequested = false;
                service.pausePlayer();
                service.cancelNotification();
                service.currentSong = null;
                service.closedByUser = true;
                return;
            case "action.play.controller.pre":
                service.playPreviousSong();
                return;
            case "action.play.controller.next":
                // true marks the skip as a user action for the navigator.
                service.playNextSong(true);
                return;
            default :
                return;
        }

    }
}
