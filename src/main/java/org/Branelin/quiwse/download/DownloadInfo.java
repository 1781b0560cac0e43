/*
 * Mirrors one download row as public fields and decides from its status, control and retry
 * counters whether that download may be started or retried at a given time. canStart and canRetry
 * share the same checks, and both call nextRetryTime for status 193 once retryCount is nonzero,
 * while isTerminal defers to DownloadStatus.
 */
package org.Branelin.quiwse.download;

class DownloadInfo {
    public int id;
    public String title;
    public String description;
    public String mimeType;
    public String artist;
    public int control;
    public int status;
    public int retryCount;
    public int retryAfter;
    public int redirectCount;
    public long lastModified;
    public int totalBytes;
    public String filePath;

    /**
     * Volatile so that a flag set by one thread is seen by another thread reading it without
     * locking.
     */
    volatile public boolean cancelled;

    public DownloadInfo(int id,
                 String title,
                 String description,
                 String mimeType,
                 String artist,
                 int control,
                 int status,
                 int retryCount,
                 int retryAfter,
                 int redirectCount,
                 long lastModified,
                 int totalBytes,
                 String filePath) {

        this.id = id;
        this.title = title;
        this.description = description;
        this.mimeType = mimeType;
        this.artist = artist;
        this.control = control;
        this.status = status;
        this.retryCount = retryCount;
        this.retryAfter = retryAfter;
        this.redirectCount = redirectCount;
        this.lastModified = lastModified;
        this.totalBytes = totalBytes;
        this.filePath = filePath;
    }

    /**
     * Returns lastModified plus retryAfter when retryAfter is positive. Otherwise it adds a random
     * base of 1000 to 2000, times 30, doubled for each earlier retry. Example: retryCount 2 and a
     * draw of 500 give lastModified + 1500*30*2 = lastModified + 90000.
     */
    public long nextRetryTime() {
        // Randomized exponential backoff when no explicit retry delay is set.
        return retryAfter > 0 ? lastModified + retryAfter :
                lastModified + (DownloadHelpers.random.nextInt(1001) + 1000) * 30 *
                (1 << (retryCount - 1));
    }

    public boolean canStart(long now) {
        boolean ret = false;
        // A control value of 1 blocks starting whatever the status is.
        if (control != 1) {
            if (status == 0) {
                ret = true;
            } else if (status == 191) {
                ret = true;
            } else if (status == 190) {
                ret = true;
            } else if (status == 193) {
                if (retryCount == 0) {
                    ret = true;
                } else {
                    if (nextRetryTime() < now) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Same rules as canStart, except that status 190 is not accepted here.
     */
    public boolean canRetry(long now) {
        boolean ret = false;
        if (control != 1) {
            if (status == 0) {
                ret = true;
            } else if (status == 191) {
                ret = true;
            } else if (status == 193) {
                if (retryCount == 0) {
                    ret = true;
                } else {
                    if (nextRetryTime() < now) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    public boolean isTerminal() {
        return DownloadStatus.isTerminalStatus(status);
    }

    public boolean passThrough(boolean networkAvailable) {
        return networkAvailable;
    }
}
