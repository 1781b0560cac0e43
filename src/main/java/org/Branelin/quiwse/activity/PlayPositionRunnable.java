package org.Branelin.quiwse.activity;

/**
 * Posted while playing so the display follows the player and playback stops at the end marker.
 */
class PlayPositionRunnable implements Runnable {
    final RingdroidEditActivity activity;

    PlayPositionRunnable(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.updateDisplay();
    }
}
