/*
 * Publishes a track URL plus its name, artist and album to a TrackCallback on the UI thread.
 * doInBackground takes a String array, sends URLs whose source is "JMD" through
 * JamendoSearcher.normalizeUrl, publishes one progress update and returns 1, or returns 0 when the
 * URL is null. Cancellation drops the callback.
 */
package org.Branelin.quiwse.search;

import android.os.AsyncTask;

import org.Branelin.quiwse.editer.util.Logger;

/**
 * ResolveTask是一个异步任务，它解析为给它的url。
 * 实际上，它们对真实的URL没有任何作用，只是通过它们来传递URL
 * 但是，假如需要url获取偏离原url。
 */
public class ResolveTask extends AsyncTask {
    private TrackCallback callback = null;
    // ---------------------------------------------------------------------------------------------
    private String name;
    private String artist;
    private String album;
    private String source;

    @Override
    protected Object doInBackground(Object[] params) { return resolveUrl((String[])params); }

    @Override
    protected void onProgressUpdate(Object[] results) {
        this.deliverProgress((String[]) results); }

    @Override
    protected void onPostExecute(Object result) {
        this.finishResolve((Integer)result);
    }

    public ResolveTask(TrackCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * params is either just a URL, or URL, name, artist, album and source; with more than one
     * entry all five must be present, and with only one the metadata fields stay null.
     */
    protected Integer resolveUrl(String... params) {
        String resolvedUrl = params[0];
        if(params.length>1){
            this.name = params[1];
            this.artist = params[2];
            this.album = params[3];
            this.source = params[4];
        }
        // normalizeUrl returns the URL unchanged.
        if ("JMD".equals(source)) {
            resolvedUrl = JamendoSearcher.normalizeUrl(params[0]);
        }

        int count = 0;
        if (resolvedUrl == null) count = 0;
        else {
            // The four-element array reaches deliverProgress on the UI thread, which hands it to
            // the callback in the same order.
            this.publishProgress(new String[] {resolvedUrl, name, artist, album});
            count = 1;
        }
        return count;
    }

    protected void deliverProgress(String... params) {
        if (this.callback != null) { this.callback.onTrack(params[0], params[1], params[2], params[3]); }

    }

    @Override
    protected void onPreExecute() {
        if (this.callback != null) { Logger.log("", "iii"); }

    }

    /**
     * The count is not passed on; Logger.log is called only when a callback is set.
     */
    protected void finishResolve(Integer count) {
        if (this.callback != null) { Logger.log("", "iii"); }
    }

    /**
     * 如果回调函数异步任务本身已经取消，只需释放回调
     */
    @Override
    protected void onCancelled() {
        // this asyncTask has been cancelled so we set its reference to the callback to null
        this.callback = null;
    }
}
