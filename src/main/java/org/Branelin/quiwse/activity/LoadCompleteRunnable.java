/*
 * Runnable that calls onSoundFileLoaded on the loader's activity, on whichever thread executes it.
 */
package org.Branelin.quiwse.activity;

class LoadCompleteRunnable implements Runnable {
    final SoundFileLoader loader;

    LoadCompleteRunnable(SoundFileLoader loader) {
        this.loader = loader;
    }

    public void run() {
        loader.activity.onSoundFileLoaded();
    }
}
