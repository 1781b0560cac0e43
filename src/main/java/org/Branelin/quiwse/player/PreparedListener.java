package org.Branelin.quiwse.player;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

	final BasePlayer player;

	PreparedListener(BasePlayer player) {
        this.player = player;
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared is set only when a callback listener exists. Without one, the track stays
		// unprepared for BasePlayer.
		if (player.listener != null) {
			player.prepared = true;
            /* Player 에게 play 을 요청함 Service 의 onStartRequested 가 호출된다. */
			player.listener.onStartRequested();
        }
	}
}
