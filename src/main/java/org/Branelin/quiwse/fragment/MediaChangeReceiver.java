/*
 * Forwards every received broadcast, whatever its action, to the download fragment's handler as
 * empty message 0; the intent's contents are never read.
 */
package org.Branelin.quiwse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaChangeReceiver extends BroadcastReceiver {
    final MyDownloadFragmentGt fragment;

    MediaChangeReceiver(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.handler.sendEmptyMessage(0);
    }
}
