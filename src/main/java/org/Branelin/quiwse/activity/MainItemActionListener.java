/*
 * Dispatches taps on an expanded list row's action views to MainActivity, keyed by the tapped
 * view's id and the row position. Most actions collapse the row afterwards. Delete only opens a
 * confirmation, and edit collapses the row only when the file still exists.
 */
package org.Branelin.quiwse.activity;

import android.view.View;

import java.io.File;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.editer.expand.ItemActionListener;

class MainItemActionListener implements ItemActionListener {
    final MainActivity activity;

    MainItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(View parent, View view, int position) {
        // Ringtone, notification and alarm set the sound as default for the row's kind, then collapse.
        if (view.getId() == R.id.ll_ringtone) {// ringtone
            activity.setAsDefault(position);
            activity.collapseIfExpanded(position);
        } else if (view.getId() == R.id.ll_notification) {// notification
            activity.setAsDefault(position);
            activity.collapseIfExpanded(position);
        } else if (view.getId() == R.id.ll_contact) {// contact
            // Playback is stopped before the contact picker opens; unlike the edit branch,
            // playingPosition is left unchanged here.
            activity.stopPlayback();
            activity.chooseContact(position);
            activity.collapseIfExpanded(position);
        } else if (view.getId() == R.id.ll_alarm) {// alarm
            activity.setAsDefault(position);
            activity.collapseIfExpanded(position);
        } else if (view.getId() == R.id.ll_edit) {// edit
            // Clearing playingPosition first means the adapter no longer marks this row as playing
            // the next time it redraws.
            activity.playingPosition = -1;
            activity.stopPlayback();// stop playback
            // A vanished file only refreshes the list instead of opening the editor.
            File file = new File(activity.paths[position]);
            if (file.exists()) {
                activity.collapseIfExpanded(position);
                activity.editRingtone(activity.paths[position]);
            } else {
                activity.showToast("File is not exist");
                activity.adapter.refresh();
            }
        } else if (view.getId() == R.id.ll_share) {
            activity.shareRingtone(position);
            activity.collapseIfExpanded(position);
        } else if (view.getId() == R.id.ll_delete) {
            // Delete only calls confirmDelete and leaves the row expanded.
            activity.confirmDelete(position);
        }
    }
}
