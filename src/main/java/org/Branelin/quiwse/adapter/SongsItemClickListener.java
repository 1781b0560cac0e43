/*
 * Turns a tap on a SongsAdapter row into offline playback. A playlist of all cached songs,
 * starting at the tapped row, goes to PlaybackConnector. AudioPlayerFragmentGt is then started
 * with "online" set to false.
 */
package org.Branelin.quiwse.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.Playlist;

/**
 * Plays from this row, checking that its file exists, and records selectedIndex for later menu
 * actions.
 */
class SongsItemClickListener implements View.OnClickListener {

	final SongsAdapter adapter;
	final int position;

	SongsItemClickListener(SongsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.selectedIndex = position;
		Intent i;
		Playlist playlist = new Playlist(adapter.getPlayList(), position, false);

		// With no PlaybackConnector instance the tap does nothing, and no toast appears.
		if (PlaybackConnector.instance != null) {

			// The existence check runs before setPlaylist, so a missing file leaves the
			// connector's playlist as it was.
			if (!(new File(adapter.data.paths[position])).exists()) {
				Toast.makeText(adapter.context, R.string.file_not_exit, Toast.LENGTH_SHORT).show();
			} else {
				PlaybackConnector.instance.setPlaylist(playlist);
				PlaybackConnector.instance.setOnline(false);
				i = new Intent();

				Bundle bundle = new Bundle();
				bundle.putBoolean("online", false);
				i.putExtras(bundle);

				i.setClass(adapter.context, AudioPlayerFragmentGt.class);

				adapter.context.startActivity(i);
			}
		}
	}

}
