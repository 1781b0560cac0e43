/*
 * Turns any message posted to the download task fragment's handler into a new query, whatever its
 * what value, and runs that query through the fragment's query handler.
 */
package org.Branelin.quiwse.fragment;

import android.os.Handler;
import android.os.Message;

class DownloadHandler implements Handler.Callback {
    final DownloadTaskFragmentGt fragment;

    DownloadHandler(DownloadTaskFragmentGt fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message message) {
        fragment.startQuery(fragment.queryHandler);
        return true;
    }
}
