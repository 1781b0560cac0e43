// Stand-in for the Play-services line hasher type x held by b/y: a(String) gives the hash bytes of
// one line (or token run) that y writes to its byte stream ab.
package com.google.android.gms.b;

public interface x {
    byte[] a(String s);
}
