/*
 * Polled as reading advances; returning false stops reading early.
 */
package org.Branelin.quiwse.editer.soundfile;

public interface ProgressListener {
    boolean reportProgress(double fractionComplete);
}
