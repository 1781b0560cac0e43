package org.Branelin.quiwse.player;

import org.Branelin.quiwse.ObserverList;

/**
 * Delivers service events to every registered listener, iterating ObserverList's items directly.
 */
public class PlaybackListenerList extends ObserverList<PlaybackListener> {

    final PlaybackService service;

    public PlaybackListenerList(PlaybackService service) {
        this.service = service;
    }

    public final void notifyPlay() {
        for (PlaybackListener item : items)
            item.onPlay();
    }

    public final void notifyClose() {
        for (PlaybackListener item : items)
            item.onClose();
    }

    public final void notifyPause() {
        for (PlaybackListener item : items)
            item.onPause2();
    }

    public final void notifyStop() {
        for (PlaybackListener item : items)
            item.onStop2();
    }

    public final void notifyNext() {
        for (PlaybackListener item : items)
            item.onNext();
    }

    public final void notifySongChanged() {
        for (PlaybackListener item : items){
            item.onSongChanged(service.currentSong, service.inCall);
        }
        // The notification is rebuilt once, whether or not any listener is registered.
        service.showNotification();
    }
}
