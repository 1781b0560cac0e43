/*
 * Reloads the download fragment's query for every message it handles, ignoring the message
 * contents, and reports each one as handled.
 */
package org.Branelin.quiwse.fragment;

import android.os.Handler;
import android.os.Message;

class MyDownloadHandler implements Handler.Callback {

	final MyDownloadFragmentGt fragment;

    MyDownloadHandler(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

    public boolean handleMessage(Message msg) {
        fragment.loadQuery();
        return true;
    }
}
