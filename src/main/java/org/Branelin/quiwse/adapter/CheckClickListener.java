/*
 * Keeps the adapter's checkedItems flag for one row in step with that row's checkbox after a
 * click, then pushes the new checked total to the adapter's fragment.
 */
package org.Branelin.quiwse.adapter;

import android.view.View;

class CheckClickListener implements View.OnClickListener{

	final MyDownloadAdapter adapter;
	final SongViewHolder holder;
	final int position;

	CheckClickListener(MyDownloadAdapter adapter, SongViewHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (holder.checkBox.isChecked()) {
			holder.checkBox.setChecked(true);
			adapter.checkedItems[position] = true;
		} else {
			holder.checkBox.setChecked(false);
			adapter.checkedItems[position] = false;
		}

		// This runs after either branch, so the count always includes the flag just written.
		adapter.fragment.setSelectedCount(adapter.countChecked());
	}

}
