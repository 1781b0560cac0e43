/*
 * Shows the editor's start marker, setting the startVisible flag and the view's visibility
 * together.
 */
package org.Branelin.quiwse.activity;

import android.view.View;

class ShowStartMarkerRunnable implements Runnable {
    final RingdroidEditActivity activity;

    ShowStartMarkerRunnable(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.startVisible = true;
        activity.startMarker.setVisibility(View.VISIBLE);
    }
}
