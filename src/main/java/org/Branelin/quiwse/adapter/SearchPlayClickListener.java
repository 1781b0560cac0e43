/*
 * Starts online playback when a search-result row is tapped. It records the position on the
 * adapter, builds a playlist of all current results starting there, hands it to PlaybackConnector
 * and opens AudioPlayerFragmentGt with the online flag set.
 */
package org.Branelin.quiwse.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.Playlist;

class SearchPlayClickListener implements View.OnClickListener {
	final SearchResultAdapter adapter;
	final int position;

	SearchPlayClickListener(SearchResultAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.selectedPosition = this.position;
		Playlist playlist = new Playlist(adapter.getSongList(), adapter.selectedPosition, true);
		// When no PlaybackConnector instance exists nothing plays, though selectedPosition has
		// already been updated.
		if (PlaybackConnector.instance != null) {
			PlaybackConnector.instance.setOnline(true);
			PlaybackConnector.instance.setPlaylist(playlist);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("online", true);
			intent.putExtras(bundle);
			intent.setClass(adapter.context, AudioPlayerFragmentGt.class);
			adapter.context.startActivity(intent);
		}
	}
}
