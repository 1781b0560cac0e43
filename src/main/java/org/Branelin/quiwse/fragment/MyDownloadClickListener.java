package org.Branelin.quiwse.fragment;

import android.view.View;

class MyDownloadClickListener implements View.OnClickListener {
    final MyDownloadFragmentGt fragment;

    MyDownloadClickListener(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // Always anchors the popup on anchorView, not on the view that was clicked.
        fragment.showDeletePopup(fragment.anchorView);
    }
}
