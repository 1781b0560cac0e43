/*
 * Opens a popup menu for one download row, picking the menu resource from that row's status and
 * control value. Item clicks go to a DownloadMenuItemClickListener bound to the row's download id.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;
import android.widget.PopupMenu;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.download.DownloadStatus;

/** 菜单监听器 */
class DownloadMenuClickListener implements View.OnClickListener {
	final DownloadListAdapter adapter;
	private int position = -1;

	public DownloadMenuClickListener(DownloadListAdapter adapter, int menuPosition) {
		this.adapter = adapter;
		this.position = menuPosition;
	}

	@Override
	public void onClick(View v) {
		PopupMenu menu = new PopupMenu(adapter.context, v);
		// statuses, controls and ids are parallel arrays on the adapter, indexed by row position.
		// A status that matches none of the three checks inflates nothing, yet the empty menu is
		// still shown.
		if (DownloadStatus.isRunning(adapter.statuses[position])) {
			menu.getMenuInflater().inflate(R.menu.popup_menu_downloading_pause, menu.getMenu());
		} else if (DownloadStatus.isWaiting(adapter.statuses[position])) {
			// A waiting row whose control is 1 gets the resume menu; any other control value gets
			// the pause menu.
			if (1 == adapter.controls[position]) {
				menu.getMenuInflater().inflate(R.menu.popup_menu_downloading_resume, menu.getMenu());
			} else {
				menu.getMenuInflater().inflate(R.menu.popup_menu_downloading_pause, menu.getMenu());
			}
		} else if (DownloadStatus.isError(adapter.statuses[position])) {
			menu.getMenuInflater().inflate(R.menu.popup_menu_downloading_restart, menu.getMenu());
		}
		menu.setOnMenuItemClickListener(new DownloadMenuItemClickListener(adapter, adapter.ids[position]));
		menu.show();
	}
}
