/*
 * Handles seek bar drags in the audio player. A seek is committed only for a deliberate user drag
 * that stays within the buffered (secondary) progress; any other release snaps back to the
 * starting position. The fragment's userSeeking flag is set for the length of each touch.
 */
package org.Branelin.quiwse.fragment;

import android.widget.SeekBar;

class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerFragmentGt fragment;
    private boolean fromUser;
    private long lastTouchTime;
    private int startProgress;
    /**
     * The small-move tolerance is max / stepDivisor, so with a max of 1000 a move of 10 or less
     * counts as small.
     */
    private final int stepDivisor;

    AudioSeekListener(AudioPlayerFragmentGt fragment) {
        this.fragment = fragment;
        stepDivisor = 100;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Remembered so onStopTrackingTouch can tell whether the last change came from the user.
        this.fromUser = fromUser;
        if (!this.fromUser)
            fragment.updateProgress();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.userSeeking = true;
        lastTouchTime = System.currentTimeMillis();
        startProgress = seekBar.getProgress();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        long now = System.currentTimeMillis();
        int newProgress = seekBar.getProgress();
        // With max 1000, dragging from 300 to 305 within 80 ms is treated as a tap and reverts to
        // 300. Dragging from 300 to 500 while secondary progress is 400 also reverts, because 500
        // lies past the buffer.
        int secondaryProgress = seekBar.getSecondaryProgress();
        // seek only on a real user drag into the buffered range; otherwise snap back
        if ((!fromUser)
                || ((Math.abs(newProgress - startProgress) <= seekBar
                        .getMax() / stepDivisor) && (now - lastTouchTime <= 100L))
                || (secondaryProgress < newProgress))
            seekBar.setProgress(startProgress);
        else
            fragment.seekTo(newProgress);
        // Cleared on both branches, pairing with the set in onStartTrackingTouch.
        fragment.userSeeking = false;
    }
}
