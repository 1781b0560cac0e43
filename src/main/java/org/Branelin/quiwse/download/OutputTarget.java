/*
 * Bundles a destination file name, its open output stream and an int size into one value whose
 * references cannot be reassigned.
 */
package org.Branelin.quiwse.download;

import java.io.FileOutputStream;

public class OutputTarget {
    public OutputTarget(String fn, FileOutputStream fos, int sz) {
        fileName = fn;
        stream = fos;
        size = sz;
    }
    
    final String fileName;
    final FileOutputStream stream;
    final int size;
}
