/*
 * Runs on the player's handler thread when a prepare fails and marks the player unprepared, so its
 * controls stay inert.
 */
package org.Branelin.quiwse.player;

import android.os.Handler;
import android.os.Message;

class ResetHandlerCallback implements Handler.Callback {

    final BasePlayer player;

    ResetHandlerCallback(BasePlayer player) {
        this.player = player;
    }

    @Override
    public boolean handleMessage(Message message) {
        player.prepared = false;
        return true;
    }
}
