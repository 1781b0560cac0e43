/*
 * Copies each buffering percentage MediaPlayer reports into the player's bufferPercent, which
 * getBufferPercent returns while prepared.
 */
package org.Branelin.quiwse.player;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {


    final BasePlayer player;

    BufferingListener(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        player.bufferPercent = percent;
    }
}
