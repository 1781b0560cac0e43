/*
 * Decodes Base64 with Android's default flags into a default-charset String; malformed input
 * throws IllegalArgumentException.
 */
package org.Branelin.quiwse.music.api;

import android.util.Base64;

public class Base64Decoder {
    public static String decode(String content) {
        String result = null;
        byte [] tmp = Base64.decode(content, Base64.DEFAULT);
        result = new String(tmp);
        return result;
    }
}
