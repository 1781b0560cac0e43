/*
 * Hooks that a deletion task calls before its work starts and after it finishes.
 */
package org.Branelin.quiwse.cleanup;

public interface CleanupListener
{
    public void onStart();
    public void onFinish();
}
