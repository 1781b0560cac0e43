/*
 * Shows the editor's end marker, setting the endVisible flag and the view's visibility together.
 */
package org.Branelin.quiwse.activity;

import android.view.View;

class ShowEndMarkerRunnable implements Runnable {
    final RingdroidEditActivity activity;

    ShowEndMarkerRunnable(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.endVisible = true;
        activity.endMarker.setVisibility(View.VISIBLE);
    }
}
