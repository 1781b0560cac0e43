// Stand-in for the Play-services entry af that b/y's priority queue holds: the score a of one
// run of tokens (filled in by ae) and its text b, which y hashes.
package com.google.android.gms.b;

class af {
    final int a;
    final String b;

    af(int score, String text)
    {
        a = score;
        b = text;
    }
}
