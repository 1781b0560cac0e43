/*
 * Closes the owning SaveActionDialog with the choose-contact button's id as its result whenever
 * the attached view is clicked.
 */
package org.Branelin.quiwse.activity;

import android.view.View;

import org.Branelin.quiwse.R;

class ChooseContactClickListener implements View.OnClickListener {
    final SaveActionDialog owner;

    ChooseContactClickListener(SaveActionDialog dialog) {
        this.owner = dialog;
    }

    public void onClick(View v) {
        owner.closeWithResult(R.id.button_choose_contact);
    }
}
