// Stand-in for the Play-services line order z used by b/y's sorted-lines mode: longer lines
// first, equal lengths in string order, so the lines kept do not depend on input order.
package com.google.android.gms.b;

import java.util.Comparator;

class z implements Comparator<String> {
    final y a;

    z(y owner)
    {
        a = owner;
    }

    public int compare(String s1, String s2)
    {
        int byLength = s2.length() - s1.length();
        return byLength != 0 ? byLength : s1.compareTo(s2);
    }
}
