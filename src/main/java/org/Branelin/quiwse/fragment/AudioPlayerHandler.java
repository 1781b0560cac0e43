/*
 * Drives the audio player's progress refresh loop: each MSG_REFRESH_PROGRESS message updates the
 * progress display and then asks the fragment to schedule the next refresh.
 */
package org.Branelin.quiwse.fragment;

import android.os.Handler;
import android.os.Message;

class AudioPlayerHandler implements Handler.Callback {
    final AudioPlayerFragmentGt fragment;

    AudioPlayerHandler(AudioPlayerFragmentGt fragment) {
        this.fragment = fragment;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
            case AudioPlayerFragmentGt.MSG_REFRESH_PROGRESS:
                fragment.updateProgress();
                fragment.scheduleProgressUpdate();
                break;
        }
        // Returning true for every message, known or not, keeps the Handler's own handleMessage
        // from running.
        return true;
    }
}
