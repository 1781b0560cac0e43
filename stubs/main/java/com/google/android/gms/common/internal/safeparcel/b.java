// Stand-in for the Play-services safe-parcel read error thrown by common/g (and safeparcel/a) when
// a block does not read back as written; the message tells where in the parcel.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class b extends RuntimeException {

    public b(String message, Parcel parcel)
    {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
