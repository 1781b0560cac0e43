/*
 * Dialog button handler that finishes the MainActivityGT it was created with, whichever button
 * index is passed to onClick.
 */
package org.Branelin.quiwse.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivityGT activity;

    ExitDialogListener(MainActivityGT activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
