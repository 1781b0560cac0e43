package org.Branelin.quiwse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {


    final DownloadTaskFragmentGt fragment;

    DownloadReceiver(DownloadTaskFragmentGt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast posts message 0, and the handler then runs the query again.
        fragment.handler.sendEmptyMessage(0);
    }
}
