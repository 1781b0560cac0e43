package org.Branelin.quiwse.search;

/**
 * 一个监听接口
 * Search and url resolving are performed on a number of
 * asynchronous task objects.  Therefore, our (UI) clients must implement a
 * callback behavior through this interface.  That's how we get the results
 * of the search in any asynchronous operation.
 */
public interface TrackCallback {
    /**
     * params are URL, name, artist and album; only the URL is always non-null.
     */
    public void onTrack(String... params);
}
