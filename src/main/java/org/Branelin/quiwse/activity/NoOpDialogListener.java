/*
 * Dialog button handler for MainActivity whose onClick does nothing, whichever button was pressed.
 */
package org.Branelin.quiwse.activity;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
