/*
 * Checks q under Robolectric: what a reports after eleven items go in through c, and when b
 * removes an entry.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Test
    public void eleventhItemDropsOldest() {
        q queue = new q();
        p[] items = new p[11];
        for (int i = 0; i < items.length; i++) {
            items[i] = new p("key" + i);
            queue.c(items[i]);
        }
        // Only the first of the eleven items is expected to be gone.
        assertFalse(queue.a(items[0]));
        assertTrue(queue.a(items[1]));
        assertTrue(queue.a(items[10]));
    }

    @Test
    public void removesAnotherEntryWithEqualKeyOnly() {
        q queue = new q();
        p item = new p("key");
        queue.c(item);
        // Given the very item it holds, b returns false, and the next a shows the item is still
        // there.
        assertFalse(queue.b(item));
        assertTrue(queue.a(item));
        // A separate p with the same key is removed, after which a reports false.
        assertTrue(queue.b(new p("key")));
        assertFalse(queue.a(item));
    }
}
