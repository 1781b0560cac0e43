/*
 * Confirms a delete: it closes the adapter's popupWindow, then deletes using the selectedId and
 * songPath the adapter stored earlier.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;

class DismissDeleteClickListener implements View.OnClickListener {

	final MyDownloadAdapter adapter;

	DismissDeleteClickListener(MyDownloadAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.popupWindow.dismiss();
		MyDownloadAdapter.deleteSongAt(adapter, adapter.selectedId, adapter.songPath);
	}
}
