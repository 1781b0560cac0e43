package org.Branelin.quiwse.activity;

/**
 * Posted to activity.handler so a load error is shown there, not on the loader thread.
 */
class LoadErrorRunnable implements Runnable {
    final SoundFileLoader loader;
    final Exception exception;
    final CharSequence message;

    LoadErrorRunnable(SoundFileLoader loader, Exception exception, CharSequence message) {
        this.loader = loader;
        this.exception = exception;
        this.message = message;
    }

    public void run() {
        loader.activity.showError(exception, message);
    }
}
