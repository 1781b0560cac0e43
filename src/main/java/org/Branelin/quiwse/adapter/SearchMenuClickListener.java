/*
 * Opens the search-result popup menu for one row. It first stores that row's position and song on
 * the adapter, which also handles the menu's item clicks using those stored values.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.PopupMenu;

import org.Branelin.quiwse.R;

/** 菜单监听器 */
class SearchMenuClickListener implements View.OnClickListener {
	final SearchResultAdapter adapter;
	/** 选中的列表项的position */
	final int position;

	SearchMenuClickListener(SearchResultAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.selectedPosition = this.position;
		adapter.selectedSong = adapter.getSong(this.position);
		adapter.popupMenu = new PopupMenu(adapter.context, view);
		adapter.popupMenu.getMenuInflater().inflate(R.menu.popup_menu_search, adapter.popupMenu.getMenu());
		adapter.popupMenu.setOnMenuItemClickListener(adapter);
		adapter.popupMenu.show();
	}
}
