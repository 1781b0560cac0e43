/*
 * Raises player volume in up to 100 steps on a background thread while the editor's shared playing
 * and fadeActive flags stay set.
 */
package org.Branelin.quiwse.activity;

import org.Branelin.quiwse.editer.config.EditorSettings;

class VolumeFadeIn implements Runnable {
    private final RingdroidEditActivity editor;

    float volume = 0.0f;

    VolumeFadeIn(RingdroidEditActivity editor) {
        this.editor = editor;
    }

    public void run() {
        while (editor.playing) {
            int counter = 0;
            while (counter < 100) {
                // stop the fade-in once playback or fading ends
                if (!editor.playing || !editor.fadeActive) {
                    volume = 0.0f;
                    break;
                }
                editor.player.setVolume(volume/10, volume/10);
                // Each step adds a hundredth of maxVolume and sleeps fadeInSeconds×10 ms, so a
                // full ramp spans about fadeInSeconds seconds; a value of 3 gives 30 ms steps.
                volume += editor.maxVolume / 100;
                if (volume>=editor.maxVolume) {
                    break;
                }
                try {
                    Thread.sleep(EditorSettings.fadeInSeconds * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                counter += 1;
            }
        }
    }
}
