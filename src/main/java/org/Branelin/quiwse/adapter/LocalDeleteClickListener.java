/*
 * Delete action for the LocalSongsAdapter popup: it closes popupWindow, then passes the stored
 * selectedId and selectedPath to deleteSong.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;

class LocalDeleteClickListener implements View.OnClickListener {

	final LocalSongsAdapter adapter;

	LocalDeleteClickListener(LocalSongsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.popupWindow.dismiss();
		adapter.deleteSong(adapter.selectedId, adapter.selectedPath);
	}

}
