// Stand-in for the Play-services safe-parcel reader used by common/g: reads back the layout that
// safeparcel/c writes (object marker and length, then per field a header, a payload length and
// the payload).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class a {

    /** Reads a block's marker and length; returns the position just past the block. */
    public static int b(Parcel parcel)
    {
        int marker = parcel.readInt();
        if (marker != c.OBJECT)
        {
            throw new b("Expected object header. Got 0x" + Integer.toHexString(marker), parcel);
        }
        int length = parcel.readInt();
        int end = parcel.dataPosition() + length;
        if (length < 0 || end > parcel.dataSize())
        {
            throw new b("Size read is invalid start=" + parcel.dataPosition() + " end=" + end, parcel);
        }
        return end;
    }

    public static int a(Parcel parcel)
    {
        return parcel.readInt();
    }

    /** The field id of a header. */
    public static int a(int header)
    {
        return header & 0xffff;
    }

    public static int d(Parcel parcel, int header)
    {
        int size = parcel.readInt();
        if (header >>> 16 != c.INT || size != 4)
        {
            throw new b("Expected an int in field " + a(header) + ", got kind " + (header >>> 16) + " of size " + size, parcel);
        }
        return parcel.readInt();
    }

    /** An empty field reads as null; the read ends at the field's end whatever the creator read. */
    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator)
    {
        int size = parcel.readInt();
        if (size == 0)
        {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Skips a field. */
    public static void b(Parcel parcel, int header)
    {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }
}
