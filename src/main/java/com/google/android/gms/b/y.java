/*
 * Turns a list of strings into one hashed string. The strings are lower-cased, joined with
 * newlines, and passed to one of two strategies chosen by the mode field c. Mode 0, which the
 * constructor sets, tokenizes each line with ac.b. Lines with at least a tokens go to ae.a with a
 * queue ordered by aa, and each queued entry's text is hashed through d into an ab stream. Mode 1
 * sorts the lines with z and hashes up to b_3 of them; any other mode yields an empty string.
 */
package com.google.android.gms.b;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.PriorityQueue;

public class y
{

    private final x d = new ad();
    private final int b_3;
    private final int a;
    private final int c;

    public y(int i)
    {
        b_3 = i;
        a = 6;
        c = 0;
    }

    private String b(String s)
    {
        String[] lines = s.split("\n");
        // Input made only of newlines splits to an empty array because split drops trailing empty
        // strings, so an empty result is returned.
        if (lines.length == 0)
        {
            return "";
        }
        ab byteStream = a();
        Arrays.sort(lines, new z(this));
        // At most b_3 sorted lines are visited, and a blank line skipped here still uses up one of
        // those slots.
        for (int i = 0; i < lines.length && i < b_3; i++)
        {
            if (lines[i].trim().length() == 0)
            {
                continue;
            }
            try
            {
                byteStream.a(d.a(lines[i]));
            }
            catch (IOException e)
            {
                com.google.android.gms.ads.internal.util.client.b.b("Error while writing hash to byteStream", e);
                // A write failure stops further hashing, but the bytes already written are still
                // returned.
                break;
            }
        }
        return byteStream.toString();
    }

    ab a()
    {
        return new ab();
    }

    String a(String s)
    {
        String[] lines = s.split("\n");
        if (lines.length == 0)
        {
            return "";
        }
        ab byteStream = a();
        // b_3 is only the queue's initial capacity here; ae.a decides what enters the queue.
        PriorityQueue<af> queue = new PriorityQueue<af>(b_3, new aa(this));
        for (int i = 0; i < lines.length; i++)
        {
            String[] tokens = ac.b(lines[i]);
            if (tokens.length >= a)
            {
                ae.a(tokens, b_3, a, queue);
            }
        }
        // Iterating a PriorityQueue follows its internal heap layout, not the comparator's full
        // sorted order.
        for (af entry : queue)
        {
            try
            {
                byteStream.a(d.a(entry.b));
            }
            catch (IOException e)
            {
                com.google.android.gms.ads.internal.util.client.b.b("Error while writing hash to byteStream", e);
                break;
            }
        }
        return byteStream.toString();
    }

    public String a(ArrayList<String> list)
    {
        StringBuffer buffer = new StringBuffer();
        for (String s : list)
        {
            // Locale.US keeps the lower-casing the same whatever the device's default locale is.
            buffer.append(s.toLowerCase(Locale.US));
            buffer.append('\n');
        }
        switch (c)
        {
        case 0:
            return a(buffer.toString());

        case 1:
            return b(buffer.toString());

        default:
            return "";
        }
    }
}
