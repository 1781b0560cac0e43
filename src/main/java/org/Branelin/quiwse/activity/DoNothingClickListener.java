/*
 * Closes the owning SaveActionDialog with the do-nothing button's id as its result when the view
 * is clicked.
 */
package org.Branelin.quiwse.activity;

import android.view.View;

import org.Branelin.quiwse.R;

class DoNothingClickListener implements View.OnClickListener {
    final SaveActionDialog owner;

    DoNothingClickListener(SaveActionDialog dialog) {
        this.owner = dialog;
    }

    public void onClick(View v) {
        owner.closeWithResult(R.id.button_do_nothing);
    }
}
