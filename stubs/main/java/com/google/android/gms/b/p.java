// Stand-in for the Play-services queue entry p held by b/q: b() gives the key q compares to drop
// another entry with an equal key, a(int) takes the number q hands each entry as it is added.
package com.google.android.gms.b;

public class p {
    private final String a;
    private int b;

    public p(String key)
    {
        a = key;
    }

    public void a(int number)
    {
        b = number;
    }

    public String b()
    {
        return a;
    }
}
