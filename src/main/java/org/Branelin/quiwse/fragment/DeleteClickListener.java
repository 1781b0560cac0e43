/*
 * Handles the delete button. It opens the confirmation popup only when at least one item is
 * selected; with a count of zero it shows a short toast built from the select_delete_songs string.
 */
package org.Branelin.quiwse.fragment;

import android.view.View;
import android.widget.Toast;

import org.Branelin.quiwse.R;

class DeleteClickListener implements View.OnClickListener {
    final MyDownloadFragmentGt fragment;

    DeleteClickListener(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onClick(View view) {
		if (fragment.selectedCount != 0) {
            fragment.showPopup();
		} else {
			Toast.makeText(fragment.context, fragment.getResources().getString(R.string.select_delete_songs), Toast.LENGTH_SHORT).show();
		}
	}
}
