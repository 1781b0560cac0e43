/*
 * Forwards a MediaPlayer's end-of-playback event to the editor activity's handlePlaybackComplete;
 * the callback is synchronized on this listener object.
 */
package org.Branelin.quiwse.activity;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final RingdroidEditActivity editor;

    CompletionListener(RingdroidEditActivity editor) {
        this.editor = editor;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        this.editor.handlePlaybackComplete();
    }
}
