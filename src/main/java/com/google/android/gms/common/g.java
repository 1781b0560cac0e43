/*
 * Reads and writes ConnectionResult objects in the safeparcel layout for Android's Parcelable
 * machinery. The static a writes a header, then writes field 1 from connectionresult.b, field 2
 * from a() and field 3 as a parcelable from b(), and closes the header. a(Parcel) reads fields by
 * id up to the recorded end and builds the result from version, status and intent.
 * createFromParcel and newArray delegate to the two a overloads.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class g
    implements Parcelable.Creator
{

    public g()
    {
    }

    static void a(ConnectionResult connectionresult, Parcel parcel, int i)
    {
        int header = com.google.android.gms.common.internal.safeparcel.c.a(parcel);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 1, connectionresult.b);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 2, connectionresult.a());
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 3, connectionresult.b(), i, false);
        // Closes the block opened at the start, using the position that call returned.
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, header);
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return a(parcel);
    }

    public ConnectionResult[] a(int i)
    {
        return new ConnectionResult[i];
    }

    public ConnectionResult a(Parcel parcel)
    {
        // Fields missing from the parcel keep these defaults: 0 for both codes and null for the
        // intent.
        int statusCode = 0;
        int end = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
        PendingIntent pendingintent = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end)
        {
            int header = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
            // Each field header carries its field id, which chooses the target here.
            switch (com.google.android.gms.common.internal.safeparcel.a.a(header))
            {
            case 1:
                versionCode = com.google.android.gms.common.internal.safeparcel.a.d(parcel, header);
                break;

            case 2:
                statusCode = com.google.android.gms.common.internal.safeparcel.a.d(parcel, header);
                break;

            case 3:
                pendingintent = com.google.android.gms.common.internal.safeparcel.a.a(parcel, header, PendingIntent.CREATOR);
                break;

            default:
                // Unknown ids are skipped rather than read, so extra fields do not stop decoding.
                com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
                break;
            }
        }
        // Ending anywhere but the recorded end means a field claimed more bytes than the object
        // held, so reading fails with an exception.
        if (parcel.dataPosition() != end)
        {
            throw new com.google.android.gms.common.internal.safeparcel.b("Overread allowed size end=" + end, parcel);
        }
        return new ConnectionResult(versionCode, statusCode, pendingintent);
    }

    @Override
    public Object[] newArray(int i)
    {
        return a(i);
    }
}
