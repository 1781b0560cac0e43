/*
 * Keeps a bounded list of p entries that is guarded by a lock. c appends an entry after stamping
 * it with the next counter value, and drops the oldest entry when ten are already held. a checks
 * membership, and b removes a different entry whose b() key equals the given one's. All three
 * methods synchronize on the same private lock object.
 */
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@dy
public class q
{

    /**
     * Lock object shared by every method, so the list and the counter change together.
     */
    private Object a;
    private int b_3;
    private List<p> c;

    public q()
    {
        b_3 = 0;
        c = new ArrayList<p>();
        a = new Object();
    }

    public boolean a(p item)
    {
        synchronized (a)
        {
            return c.contains(item);
        }
    }

    public boolean b(p item)
    {
        synchronized (a)
        {
            Iterator<p> iterator = c.iterator();
            while (iterator.hasNext())
            {
                p other = iterator.next();
                // Removes another entry that carries an equal key
                if (item != other && other.b().equals(item.b()))
                {
                    iterator.remove();
                    // Only the first matching entry is removed; further entries with the same key
                    // stay.
                    return true;
                }
            }
            return false;
        }
    }

    public void c(p item)
    {
        synchronized (a)
        {
            // Drops the oldest entry once ten are queued
            if (c.size() >= 10)
            {
                com.google.android.gms.ads.internal.util.client.b.a("Queue is full, current size = " + c.size());
                c.remove(0);
            }
            // The counter is not reset by evictions: the first item is stamped 0, the next 1, and
            // so on.
            item.a(b_3++);
            c.add(item);
        }
    }
}
