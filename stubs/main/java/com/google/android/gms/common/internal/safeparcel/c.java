// Stand-in for the Play-services safe-parcel writer used by common/g. A block is an object marker,
// its length, then fields; each field is a header (field id in the low 16 bits, kind in the high),
// its payload length, then the payload. safeparcel/a reads the same layout back.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class c {
    static final int OBJECT = 0x53504f42;
    static final int INT = 1;
    static final int PARCELABLE = 2;

    /** Opens a block; returns the header to hand to a(Parcel, int) after the last field. */
    public static int a(Parcel parcel)
    {
        parcel.writeInt(OBJECT);
        int header = parcel.dataPosition();
        parcel.writeInt(0);
        return header;
    }

    /** Closes the block opened at header by writing its length. */
    public static void a(Parcel parcel, int header)
    {
        int end = parcel.dataPosition();
        parcel.setDataPosition(header);
        parcel.writeInt(end - header - 4);
        parcel.setDataPosition(end);
    }

    public static void a(Parcel parcel, int id, int value)
    {
        parcel.writeInt(INT << 16 | id);
        parcel.writeInt(4);
        parcel.writeInt(value);
    }

    /** A null value is written as an empty field when writeNull is set, else left out. */
    public static void a(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull)
    {
        if (value == null && !writeNull)
        {
            return;
        }
        parcel.writeInt(PARCELABLE << 16 | id);
        int sizePosition = parcel.dataPosition();
        parcel.writeInt(0);
        if (value != null)
        {
            value.writeToParcel(parcel, flags);
        }
        a(parcel, sizePosition);
    }
}
