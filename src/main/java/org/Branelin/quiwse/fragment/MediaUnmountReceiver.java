/*
 * Posts empty message 0 to the download task fragment's handler for each broadcast it receives,
 * without reading the intent.
 */
package org.Branelin.quiwse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaUnmountReceiver extends BroadcastReceiver {


    final DownloadTaskFragmentGt fragment;

    MediaUnmountReceiver(DownloadTaskFragmentGt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.handler.sendEmptyMessage(0);
    }
}
