// Stand-in for the Play-services byte stream ab that b/y writes each hash to: toString() gives
// the bytes written so far as Base64 without line breaks, the line signature y returns.
package com.google.android.gms.b;

import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ab {
    private final ByteArrayOutputStream a = new ByteArrayOutputStream();

    public void a(byte[] bytes) throws IOException
    {
        a.write(bytes);
    }

    @Override
    public String toString()
    {
        return Base64.encodeToString(a.toByteArray(), Base64.NO_WRAP);
    }
}
