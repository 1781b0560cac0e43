/*
 * Dialog button handler that shuts the app down. It cancels all notifications, stops and unbinds
 * the playback service when its instance exists, then finishes the activity.
 */
package org.Branelin.quiwse.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import org.Branelin.quiwse.util.AppConstants;
import org.Branelin.quiwse.player.PlaybackConnector;

class StopServiceDialogListener implements DialogInterface.OnClickListener {
    final MainActivityGT activity;

    StopServiceDialogListener(MainActivityGT activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
        if (PlaybackConnector.instance != null) {
            PlaybackConnector.instance.stopSelf();
            PlaybackConnector.unbindPlayback(activity);

            // The ad flags and playerBackCount in AppConstants are reset only when a service
            // instance existed; without one they keep their values.
            AppConstants.searchAdShown = false;
            AppConstants.playerBackCount = 0;
            AppConstants.myDownloadsAdShown = false;
            AppConstants.playerAdShown = false;
        }

        activity.finish();
    }
}
