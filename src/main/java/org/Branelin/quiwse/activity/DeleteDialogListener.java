/*
 * Dialog button handler that deletes the ringtone at the list position captured when the listener
 * was created, whichever button index is passed.
 */
package org.Branelin.quiwse.activity;

import android.content.DialogInterface;

class DeleteDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final int position;

    DeleteDialogListener(MainActivity activity, int pos) {
        this.activity = activity;
        this.position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteRingtone(position);
    }
}
