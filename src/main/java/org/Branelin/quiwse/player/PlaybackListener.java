/*
 * Observer interface for parts that follow playback; PlaybackListenerList fans each event out to
 * every registered listener.
 */
package org.Branelin.quiwse.player;

public interface PlaybackListener {
    void onPlaybackStopped();
    void onSongChanged(PlaySong currentSong, boolean isOnline);
    void onSongCompleted();
    void onPlayStateChanged();
    void onPlaybackStarted();
    void onClose();
}
