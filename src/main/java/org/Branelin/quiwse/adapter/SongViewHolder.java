/*
 * RecyclerView holder for one download row that looks up its title, artist, checkbox, menu and
 * play views once, in the constructor. It also keeps the owning MyDownloadAdapter, and getItemView
 * returns the row's root view.
 */
package org.Branelin.quiwse.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.Branelin.quiwse.R;

public class SongViewHolder extends RecyclerView.ViewHolder {

	final TextView titleView;
	final TextView artistView;
	final View menuButton;
	final View playButton;
      final CheckBox checkBox;
      final MyDownloadAdapter adapter;

	public SongViewHolder(MyDownloadAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;

		titleView = (TextView) itemView.findViewById(R.id.tv_song_name);
		artistView = (TextView) itemView.findViewById(R.id.tv_artist_name);
		checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
		menuButton = itemView.findViewById(R.id.song_menu);
		playButton = itemView.findViewById(R.id.song_play);
	}
      public View getItemView() {
	return itemView;
      }

}
