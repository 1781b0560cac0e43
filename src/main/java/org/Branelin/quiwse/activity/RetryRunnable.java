/*
 * Clears MainActivityGT's static retry-pending flag and increments its retry count, calling
 * retry() only while the incremented count is at most 5.
 */
package org.Branelin.quiwse.activity;

class RetryRunnable implements Runnable {
    final MainActivityGT activity;

    RetryRunnable(MainActivityGT activity) {
        this.activity = activity;
    }

    public void run() {
        MainActivityGT.retryPending = false;
        MainActivityGT.retryCount++;
        if (MainActivityGT.retryCount <= 5) {
            activity.retry();
        }
    }
}
