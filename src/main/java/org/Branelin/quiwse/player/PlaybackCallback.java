/*
 * Events a BasePlayer and its listeners report to their owner, PlaybackService.
 */
package org.Branelin.quiwse.player;

public interface PlaybackCallback {
    void onStartRequested();
    void onSongLoading(String songPath);
    void onPlayStateChanged(boolean isPlaying);
    void onSongEnded();
    void onError();
    void onSongChanged();
}
