/*
 * Watches the playback position on a background thread and, once the end of the play range is
 * near, lowers player volume step by step until playback or fading stops.
 */
package org.Branelin.quiwse.activity;

import org.Branelin.quiwse.editer.config.EditorSettings;

class VolumeFadeOut implements Runnable {
    private final RingdroidEditActivity editor;

    VolumeFadeOut(RingdroidEditActivity editor) {
        this.editor = editor;
    }

    public void run() {
        float volume = editor.maxVolume;
        while (editor.playing && editor.fadeActive) { // stop the fade-out once playback or fading ends
            int curPos = editor.player.getCurrentPosition() + editor.playStartOffset;
            // Fading starts inside a window of fadeOutSeconds×1200 ms before playEndPosition; with
            // fadeOutSeconds 2 that is the last 2400 ms.
            if (((editor.playEndPosition - curPos) <= (EditorSettings.fadeOutSeconds * 1200))
                    && ((editor.playEndPosition - curPos) > 0)) {
                int counter = 0;
                while (counter < 100) {
                    if (!editor.playing || volume<=0) {
                        break;
                    }
                    editor.player.setVolume(volume/10, volume/10);
                    // Each step removes 1% of the current value and sleeps fadeOutSeconds×10 ms,
                    // so 100 steps leave about 37% of the starting volume.
                    volume -= (volume / 100);
                    try {
                        Thread.sleep(EditorSettings.fadeOutSeconds * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    counter += 1;
                }
            }
        }
    }
}
