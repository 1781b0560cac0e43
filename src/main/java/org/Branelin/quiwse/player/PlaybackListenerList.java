/*
 * Broadcasts PlaybackService events to each PlaybackListener in the items list inherited from
 * ObserverList. Every notify method loops over the listeners in order. notifySongChanged also
 * passes the service's current song and online flag.
 */
package org.Branelin.quiwse.player;

import org.Branelin.quiwse.ObserverList;

public class PlaybackListenerList extends ObserverList<PlaybackListener> {

    final PlaybackService service;

    public PlaybackListenerList(PlaybackService service) {
        this.service = service;
    }

    public final void notifyPlaybackStopped() {
        for (PlaybackListener item : items)
            item.onPlaybackStopped();
    }

    public final void notifyClose() {
        for (PlaybackListener item : items)
            item.onClose();
    }

    public final void notifySongCompleted() {
        for (PlaybackListener item : items)
            item.onSongCompleted();
    }

    public final void notifyPlaybackStarted() {
        for (PlaybackListener item : items)
            item.onPlaybackStarted();
    }

    public final void notifyPlayStateChanged() {
        for (PlaybackListener item : items)
            item.onPlayStateChanged();
    }

    public final void notifySongChanged() {
        for (PlaybackListener item : items){
            item.onSongChanged(service.currentSong, service.online);
        }
        // The notification is rebuilt once, whether or not any listener is registered.
        service.showNotification();
    }
}
