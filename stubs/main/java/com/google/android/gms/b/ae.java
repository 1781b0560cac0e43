// Stand-in for the Play-services sketch step ae used by b/y: a(tokens, max, n, queue) scores every
// run of n consecutive tokens by its hash and keeps in the queue only the max highest-scoring runs,
// each once, so the signature does not depend on line order.
package com.google.android.gms.b;

import java.util.PriorityQueue;

public class ae {

    public static void a(String[] tokens, int max, int n, PriorityQueue<af> queue)
    {
        for (int i = 0; i + n <= tokens.length; i++)
        {
            StringBuilder run = new StringBuilder(tokens[i]);
            for (int j = i + 1; j < i + n; j++)
            {
                run.append(' ').append(tokens[j]);
            }
            af entry = new af(run.toString().hashCode(), run.toString());
            if (a(queue, entry))
            {
                continue;
            }
            if (queue.size() < max)
            {
                queue.add(entry);
            }
            else if (queue.comparator().compare(queue.peek(), entry) < 0)
            {
                queue.poll();
                queue.add(entry);
            }
        }
    }

    private static boolean a(PriorityQueue<af> queue, af entry)
    {
        for (af other : queue)
        {
            if (queue.comparator().compare(other, entry) == 0)
            {
                return true;
            }
        }
        return false;
    }
}
