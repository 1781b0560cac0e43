/*
 * When a list preview finishes, releases the player, clears MainActivity's playback fields and
 * redraws the list, so no row keeps the playing icon.
 */
package org.Branelin.quiwse.activity;

import android.media.MediaPlayer;

class MainPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    MainPlaybackCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        activity.mediaPlayer = null;
        activity.playing = false;
        activity.playingPosition = -1;
        activity.adapter.notifyDataSetChanged();
    }
}
