/*
 * Cancel action for the SongsAdapter delete popup: it only dismisses popupWindow and keeps the
 * file and the selection.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;

class SongsCancelClickListener implements View.OnClickListener {

	final SongsAdapter adapter;

	SongsCancelClickListener(SongsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.popupWindow.dismiss();
	}
}
