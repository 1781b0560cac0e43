/*
 * Reacts to playback broadcasts for the audio player fragment. A play-state change refreshes the
 * track info and restarts progress updates, and either playback completion or the controller-close
 * action finishes the fragment.
 */
package org.Branelin.quiwse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.Branelin.quiwse.player.PlaySong;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.PlaybackService;

class AudioPlayerReceiver extends BroadcastReceiver {
    final AudioPlayerFragmentGt fragment;

    AudioPlayerReceiver(AudioPlayerFragmentGt fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(PlaybackService.ACTION_PLAY_STATE_CHANGED)) {
			// The song comes from the shared PlaybackConnector instance, not from the intent's
			// extras.
			PlaySong song = PlaybackConnector.instance.getCurrentSong();
			fragment.updateTrackInfo(song);
			fragment.scheduleProgressUpdate();
		} else if (action.equals(PlaybackService.ACTION_PLAYBACK_COMPLETE)) {
			fragment.finish();
		} else if (action.equals("action.play.controller.close")) {
			fragment.finish();
		}
	}
}
