/*
 * Reports every MediaPlayer error to the callback and, for a dead media server or an unknown
 * error, replaces the failed instance. In those two cases it clears prepared, stops and releases
 * the old player, builds a new one with createMediaPlayer and gives it a partial wake lock. Other
 * error codes leave the player untouched.
 */
package org.Branelin.quiwse.player;

import android.media.MediaPlayer;
import android.os.PowerManager;

class ErrorListener implements MediaPlayer.OnErrorListener {


    final BasePlayer player;

    ErrorListener(BasePlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch(what) {
            case MediaPlayer
                    .MEDIA_ERROR_SERVER_DIED:
                this.player.prepared = false;
                this.player.mediaPlayer.stop();
                this.player.mediaPlayer.release();
                this.player.mediaPlayer = null;
                // The new player has no listeners attached until the next PrepareTask sets them.
                this.player.mediaPlayer = player.createMediaPlayer();
                this.player.mediaPlayer.setWakeMode(this.player.context, PowerManager.PARTIAL_WAKE_LOCK);

                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                this.player.prepared = false;
                this.player.mediaPlayer.stop();
                this.player.mediaPlayer.release();
                this.player.mediaPlayer = null;
                this.player.mediaPlayer = player.createMediaPlayer();
                this.player.mediaPlayer.setWakeMode(this.player.context, PowerManager.PARTIAL_WAKE_LOCK);

            default:
                break;
        }

        this.player.listener.onError();
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener.
        return false;
    }
}
