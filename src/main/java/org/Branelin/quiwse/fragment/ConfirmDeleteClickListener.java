/*
 * Confirms a pending delete. It closes the popup and, when the list adapter exists, hides the
 * delete and select-all controls before the adapter removes the checked items.
 */
package org.Branelin.quiwse.fragment;

import android.view.View;

class ConfirmDeleteClickListener implements View.OnClickListener {
    final MyDownloadFragmentGt fragment;

    ConfirmDeleteClickListener(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.popupWindow.dismiss();
        if (fragment.customAdapter != null) {
            fragment.deleteButton.setVisibility(View.INVISIBLE);
            fragment.selectAllCheckBox.setVisibility(View.INVISIBLE);
            fragment.customAdapter.deleteChecked();
        }
    }
}
