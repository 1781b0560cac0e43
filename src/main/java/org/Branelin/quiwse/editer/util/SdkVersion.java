/*
 * Returns the API level of the Android release the device runs.
 */
package org.Branelin.quiwse.editer.util;

import android.os.Build;

public class SdkVersion {

    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }
}
