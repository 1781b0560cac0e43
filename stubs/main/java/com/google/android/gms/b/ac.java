// Stand-in for the Play-services tokenizer ac used by b/y: b(String) splits one line into its
// words (runs of letters and digits), dropping the separators.
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.List;

public class ac {

    public static String[] b(String s)
    {
        List<String> tokens = new ArrayList<String>();
        for (String token : s.split("[^\\p{L}\\p{N}]+"))
        {
            if (token.length() > 0)
            {
                tokens.add(token);
            }
        }
        return tokens.toArray(new String[tokens.size()]);
    }
}
