/*
 * Holds the views of one search-result row so that getView can bind them through the view's tag
 * without new lookups.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.TextView;

/** ViewHolder 模式提高效率 */
public class SearchViewHolder {
	final SearchResultAdapter adapter;
	TextView titleView;
	TextView artistView;
	TextView sizeView;
	View menuView;

	public SearchViewHolder(SearchResultAdapter adapter) {
		this.adapter = adapter;
	}
}
