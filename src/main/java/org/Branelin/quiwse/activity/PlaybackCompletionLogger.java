/*
 * On playback completion, logs the callback and records the current wall-clock time in the static
 * PlaybackState.completionTime.
 */
package org.Branelin.quiwse.activity;

import android.media.MediaPlayer;

import org.Branelin.quiwse.editer.util.Logger;

final class PlaybackCompletionLogger implements MediaPlayer.OnCompletionListener {
    public synchronized void onCompletion(MediaPlayer player) {
        Logger.log("Ringdroid", "Got callback");
        PlaybackState.completionTime = System.currentTimeMillis();
    }
}
