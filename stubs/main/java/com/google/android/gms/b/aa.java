// Stand-in for the Play-services order aa of b/y's priority queue: lowest score at the head, so
// ae can drop the head to keep the highest-scoring entries.
package com.google.android.gms.b;

import java.util.Comparator;

class aa implements Comparator<af> {
    final y a;

    aa(y owner)
    {
        a = owner;
    }

    public int compare(af e1, af e2)
    {
        int byScore = Integer.compare(e1.a, e2.a);
        return byScore != 0 ? byScore : e1.b.compareTo(e2.b);
    }
}
