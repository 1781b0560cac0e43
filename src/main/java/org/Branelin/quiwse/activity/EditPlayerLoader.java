package org.Branelin.quiwse.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Background thread that builds the edit screen's MediaPlayer, because prepare() blocks until the
 * file is ready.
 */
class EditPlayerLoader extends Thread {
    final RingdroidEditActivity activity;

    EditPlayerLoader(RingdroidEditActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        // Playback state is read before the player is built.
        activity.playbackState = PlaybackState.readFromPreferences(activity.getPreferences(Context.MODE_PRIVATE));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(activity.file.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            // The player is handed over only after prepare() succeeds; on IOException
            // activity.player is left as it was and the new player is released.
            activity.player = player;
        } catch (IOException e) {
            player.release();
        }
    }
}
