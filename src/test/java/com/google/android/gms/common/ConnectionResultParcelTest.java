/*
 * Checks ConnectionResult parcel handling under Robolectric. It writes a result to a Parcel and
 * reads it back, then reads a parcel built by hand through g. In both cases it compares b, a() and
 * b() with the expected values.
 */
package com.google.android.gms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import com.google.android.gms.common.internal.safeparcel.c;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionResultParcelTest {

    @Test
    public void roundTripKeepsAllFields() {
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 7,
                new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        Parcel parcel = Parcel.obtain();
        new ConnectionResult(1, 4, intent).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte that writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        ConnectionResult result = (ConnectionResult) ConnectionResult.CREATOR.createFromParcel(parcel);
        assertEquals(1, result.b);
        assertEquals(4, result.a());
        // The PendingIntent read back is expected to equal the one written.
        assertEquals(intent, result.b());
    }

    @Test
    public void unknownFieldIsSkippedAndAbsentFieldsDefault() {
        Parcel parcel = Parcel.obtain();
        int header = c.a(parcel);
        // 77 is written with 9, ahead of 5 with 2. Only 5 is expected in the result, through a().
        c.a(parcel, 9, 77);
        c.a(parcel, 2, 5);
        c.a(parcel, header);
        parcel.setDataPosition(0);
        ConnectionResult result = new g().a(parcel);
        // Nothing in the parcel sets these, so b is expected to stay 0 and b() to stay null.
        assertEquals(0, result.b);
        assertEquals(5, result.a());
        assertNull(result.b());
    }
}
