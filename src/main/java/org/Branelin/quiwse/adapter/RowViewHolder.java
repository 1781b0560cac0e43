package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Caches one row's title, artist and menu views for its owning SongsAdapter.
 */
class RowViewHolder {
	final SongsAdapter owner;
	TextView titleView;
	TextView artistView;
	View menuButton;

	RowViewHolder(SongsAdapter owner) {
		this.owner = owner;
	}
}
