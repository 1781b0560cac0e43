/*
 * When playback reaches the end, tells the player's callback first that it stopped playing and
 * then that the song ended; with no callback set it does nothing.
 */
package org.Branelin.quiwse.player;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {


    final BasePlayer player;

    CompletionListener(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if ( player.listener != null ) {
            player.listener.onPlayStateChanged(false);
            player.listener.onSongEnded();
        }
    }
}
