package org.Branelin.quiwse.player;

/**
 * Callbacks from PlaybackService to its clients, delivered through PlaybackListenerList.
 */
public interface PlaybackListener {
    void onPlay();
    void onSongChanged(PlaySong currentSong, boolean isInCall);
    void onPause2();
    void onNext();
    void onStop2();
    void onClose();
}
