// Stand-in for the Play-services marker annotation dy, placed on b/q (the queue). It carries no
// members and changes no behaviour.
package com.google.android.gms.b;

public @interface dy {
}
