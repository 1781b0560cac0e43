/*
 * Periodic editor tick that copies the start and end positions into their text fields when they
 * differ from what was last shown, then schedules activity.timerRunnable on the handler after 100
 * ms.
 */
package org.Branelin.quiwse.activity;

class MarkerTextUpdater implements Runnable {
    final RingdroidEditActivity activity;

    MarkerTextUpdater(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // A field that has focus is skipped so text being typed is not overwritten;
        // lastDisplayedStartPos stays behind and the field is updated once focus leaves.
        if (activity.startPos != activity.lastDisplayedStartPos
                && !activity.startText.hasFocus()) {
            activity.startText.setText(activity.formatTime(activity.startPos));
            activity.lastDisplayedStartPos = activity.startPos;
        }
        if (activity.endPos != activity.lastDisplayedEndPos
                && !activity.endText.hasFocus()) {
            activity.endText.setText(activity.formatTime(activity.endPos));
            activity.lastDisplayedEndPos = activity.endPos;
        }

        activity.handler.postDelayed(activity.timerRunnable, 100);
    }
}
