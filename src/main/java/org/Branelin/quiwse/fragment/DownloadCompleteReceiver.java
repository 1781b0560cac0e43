/*
 * Passes each broadcast on to the download fragment as a loadQuery reload. The intent and the
 * passed context go unused.
 */
package org.Branelin.quiwse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final MyDownloadFragmentGt fragment;

    DownloadCompleteReceiver(MyDownloadFragmentGt fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast received triggers a refresh, whatever its action.
		fragment.loadQuery();
	}
}
