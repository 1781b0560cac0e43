/*
 * A Runnable bound to a MainActivityGT whose run() does nothing when executed.
 */
package org.Branelin.quiwse.activity;

class EmptyRunnable implements Runnable {
    final MainActivityGT activity;

    EmptyRunnable(MainActivityGT activity) {
        this.activity = activity;
    }

    public void run() {
    }
}
