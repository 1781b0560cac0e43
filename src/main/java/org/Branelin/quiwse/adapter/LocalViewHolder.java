/*
 * Caches one row's title, artist and menu views so getView can bind recycled rows without new
 * lookups.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.TextView;

class LocalViewHolder {

	TextView titleView;
	TextView artistView;
	View menuButton;
	final LocalSongsAdapter adapter;

	LocalViewHolder(LocalSongsAdapter adapter) {
		this.adapter = adapter;
	}
}
