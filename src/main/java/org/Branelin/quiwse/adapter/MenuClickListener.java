/*
 * Opens a row's popup menu for MyDownloadAdapter, first storing the row's index, id, path and
 * title on the adapter for its menu handler to read.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.PopupMenu;

import org.Branelin.quiwse.R;

class MenuClickListener implements View.OnClickListener {

	final MyDownloadAdapter adapter;
	final int position;

	MenuClickListener(MyDownloadAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.selectedIndex = position;
		adapter.selectedId = adapter.songData.ids[position];
		adapter.songPath = adapter.songData.paths[position];
		adapter.songTitle = adapter.songData.titles[position];
		// The menu is kept on the adapter in popupMenu, whereas the local and songs menu listeners
		// hold theirs in a local variable.
		adapter.popupMenu = new PopupMenu(adapter.context, v);
		adapter.popupMenu.getMenuInflater().inflate(R.menu.popup_menu_mydonwload, adapter.popupMenu.getMenu());
		adapter.popupMenu.setOnMenuItemClickListener(adapter);
		adapter.popupMenu.show();
	}
}
