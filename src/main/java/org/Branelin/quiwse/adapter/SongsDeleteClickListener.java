/*
 * Confirm action for the SongsAdapter delete popup: it dismisses popupWindow, then deletes the
 * file and rows at the stored selectedPath.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;

class SongsDeleteClickListener implements View.OnClickListener {

	final SongsAdapter adapter;

	SongsDeleteClickListener(SongsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.popupWindow.dismiss();
		adapter.deleteSong(adapter.selectedPath);
	}

}
