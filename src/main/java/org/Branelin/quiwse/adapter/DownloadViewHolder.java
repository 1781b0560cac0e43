/*
 * Holds the views of one download-list row so the adapter can bind them without new lookups, along
 * with a reference back to that adapter.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** ViewHolder 模式提高效率 */
public class DownloadViewHolder {
	final DownloadListAdapter adapter;
	TextView titleView;
	TextView errorView;
	TextView artistView;
	TextView albumView;
	ImageView iconView;
	ProgressBar progressBar;
	ProgressBar secondaryProgressBar;
	TextView percentView;
	View menuView;
	View contentView;

	public DownloadViewHolder(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}
}
