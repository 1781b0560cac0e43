/*
 * Cancel action for the LocalSongsAdapter delete popup: it only dismisses popupWindow and leaves
 * the file and the selection untouched.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;

class LocalCancelClickListener implements View.OnClickListener {

	final LocalSongsAdapter adapter;

	LocalCancelClickListener(LocalSongsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.popupWindow.dismiss();
	}
}
