package org.Branelin.quiwse.fragment;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
    final MyDownloadFragmentGt fragment;

    SelectAllClickListener(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // Applies the select-all box state to the selection list.
        fragment.onSelectAllClicked(fragment.selectAllCheckBox);
    }
}
