/*
 * Opens the row menu for SongsAdapter and routes item clicks to the adapter's onMenuItemClick.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.PopupMenu;

import org.Branelin.quiwse.R;

/**
 * Records the row's index, id, path and title on the adapter for the menu handler.
 */
class SongsMenuClickListener implements View.OnClickListener {

	final SongsAdapter adapter;
	final int position;

	SongsMenuClickListener(SongsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Stored before show() because onMenuItemClick receives only the MenuItem, not the row;
		// the menu reuses the popup_menu_mydonwload resource.
		adapter.selectedIndex = position;
		adapter.selectedId = adapter.data.ids[position];
		adapter.selectedPath = adapter.data.paths[position];
		adapter.selectedTitle = adapter.data.titles[position];
		PopupMenu popupMenu = new PopupMenu(adapter.context, v);
		popupMenu.getMenuInflater().inflate(R.menu.popup_menu_mydonwload, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(adapter);
		popupMenu.show();
	}

}
