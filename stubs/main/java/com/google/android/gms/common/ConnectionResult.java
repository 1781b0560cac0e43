// Stand-in for the Play-services ConnectionResult that common/g reads and writes: the version
// code b, the status code a() and the resolution intent b(). It parcels itself through g, its
// CREATOR.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResult implements Parcelable {
    public static final g CREATOR = new g();

    final int b;
    private final int c;
    private final PendingIntent d;

    public ConnectionResult(int versionCode, int statusCode, PendingIntent pendingIntent)
    {
        b = versionCode;
        c = statusCode;
        d = pendingIntent;
    }

    public int a()
    {
        return c;
    }

    public PendingIntent b()
    {
        return d;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        g.a(this, parcel, flags);
    }
}
