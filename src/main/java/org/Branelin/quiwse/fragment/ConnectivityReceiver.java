/*
 * Checks the network whenever this receiver gets a broadcast, and shows a short toast on the
 * search fragment's context when NetworkUtils reports type 0.
 */
package org.Branelin.quiwse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.Branelin.quiwse.util.NetworkUtils;

/**
 * Tells the search screen's user when the connection goes away.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final SearchFragmentGt fragment;

    ConnectivityReceiver(SearchFragmentGt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not read, so any broadcast starts this check.
        if (NetworkUtils.getNetworkType(context) == 0) {
            Toast.makeText(fragment.context, "no network", Toast.LENGTH_SHORT).show();
        }
    }
}
