/*
 * Checks, under Robolectric, the lengths of the Base64 signatures that y builds, the effect of
 * letter case, and the limit given to the constructor.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineSignatureTest {

    private static ArrayList<String> lines(String... lines) {
        return new ArrayList<String>(Arrays.asList(lines));
    }

    @Test
    public void hashesEachRunOfSixWordsUpToTheCap() {
        String line = "The quick brown fox jumps over the lazy dog";
        String signature = new y(10).a(lines(line, "too short line"));
        // Nine words give four runs of six, a four-byte hash each; the short line adds none.
        assertEquals(16, Base64.decode(signature, Base64.DEFAULT).length);
        // The upper-cased line is expected to give the same signature, so case makes no
        // difference.
        assertEquals(signature, new y(10).a(lines(line.toUpperCase())));
        // With 2 passed to the constructor the same line decodes to 8 bytes, two hashes instead of
        // four.
        assertEquals(8, Base64.decode(new y(2).a(lines(line)), Base64.DEFAULT).length);
    }

    @Test
    public void shortLinesGiveEmptySignature() {
        // Three words and five words are both fewer than six, so neither line contributes.
        assertEquals("", new y(10).a(lines("one two three", "four five six seven eight")));
    }
}
