/*
 * Starts offline playback from a MyDownloadAdapter row. It builds the adapter's playlist starting
 * at this position, hands it to PlaybackConnector, and opens AudioPlayerFragmentGt with an
 * "online" extra of false.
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

class PlayClickListener implements View.OnClickListener {

	final MyDownloadAdapter adapter;
	final int position;

	PlayClickListener(MyDownloadAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {

		// Unlike the menu listener, this one leaves the adapter's selection fields unchanged.
		Intent i;
		Playlist playlist = new Playlist(adapter.getPlaylist(), position, false);

		// Without a PlaybackConnector instance nothing happens; with one, a missing file shows a
		// toast and the current playlist stays unchanged.
		if (PlaybackConnector.instance != null) {

			if (!(new File(adapter.songData.paths[position])).exists()) {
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
