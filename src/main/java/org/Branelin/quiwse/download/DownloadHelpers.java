package org.Branelin.quiwse.download;

import java.util.Random;

public class DownloadHelpers {

    /** Source of the retry backoff jitter. */
    public static final Random random = new Random();
}
