/*
 * Runs on the thread BasePlayer.playFile starts and loads a path into the shared MediaPlayer
 * synchronously. reset comes first so a player in any earlier state can take a new data source.
 * Every listener is attached before prepare so the prepared, buffering, completion and error
 * events reach BasePlayer. Any failure posts message 0 to the player's handler.
 */
package org.Branelin.quiwse.player;

import android.media.AudioManager;

class PrepareTask implements Runnable {

    final BasePlayer player;
    final String path;

    PrepareTask(BasePlayer player, String path) {
        this.player = player;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            this.player.mediaPlayer.reset();
            this.player.mediaPlayer.setDataSource( this.path );
            this.player.mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            this.player.mediaPlayer.setOnPreparedListener( this.player.onPreparedListener );
            this.player.mediaPlayer.setOnBufferingUpdateListener(this.player.onBufferingUpdateListener);
            this.player.mediaPlayer.setOnCompletionListener(this.player.onCompletionListener);
            this.player.mediaPlayer.setOnErrorListener(this.player.onErrorListener);
            this.player.mediaPlayer.prepare( );
        } catch (Exception ex) {
            this.player.handler.sendEmptyMessage(0x00);
        }
    }
}
