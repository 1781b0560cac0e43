/*
 * Closes the adapter's shared popupWindow when clicked and does nothing else, so that window must
 * exist first.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final MyDownloadAdapter adapter;

	DismissClickListener(MyDownloadAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.popupWindow.dismiss();
	}

}
