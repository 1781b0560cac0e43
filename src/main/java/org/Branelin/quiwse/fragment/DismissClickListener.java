/*
 * Closes the download fragment's popup window without deleting anything or changing the selection.
 */
package org.Branelin.quiwse.fragment;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final MyDownloadFragmentGt fragment;

    DismissClickListener(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.popupWindow.dismiss();
    }
}
