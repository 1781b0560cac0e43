// Stand-in for the Play-services ads log helper used by b/q (a: the queue-full warning) and b/y
// (b: a hash write error with its cause). Both go to the Android log.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class b {
    private static final String TAG = "Ads";

    public static void a(String message)
    {
        Log.w(TAG, message);
    }

    public static void b(String message, Throwable throwable)
    {
        Log.e(TAG, message, throwable);
    }
}
