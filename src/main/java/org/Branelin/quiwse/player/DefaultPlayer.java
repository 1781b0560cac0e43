/*
 * Concrete player that gives BasePlayer a plain new MediaPlayer.
 */
package org.Branelin.quiwse.player;

import android.content.Context;
import android.media.MediaPlayer;

public class DefaultPlayer extends BasePlayer{

    public DefaultPlayer(Context context) {
        super(context);
    }

    @Override
    public MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }
}
