// Stand-in for the Play-services hasher ad, b/y's x: the 32-bit FNV-1a hash of the text's UTF-8
// bytes, as four big-endian bytes.
package com.google.android.gms.b;

import java.nio.charset.StandardCharsets;

public class ad implements x {

    public byte[] a(String s)
    {
        int hash = 0x811c9dc5;
        for (byte c : s.getBytes(StandardCharsets.UTF_8))
        {
            hash ^= c & 0xff;
            hash *= 0x01000193;
        }
        return new byte[] { (byte) (hash >>> 24), (byte) (hash >>> 16), (byte) (hash >>> 8), (byte) hash };
    }
}
