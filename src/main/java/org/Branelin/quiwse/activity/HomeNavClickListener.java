/*
 * Routes clicks on the home screen's navigation views by view id. Five of the ids open another
 * screen with an explicit intent, while share and rate call the MainActivityGT's own methods. An
 * id that matches no case falls through the switch and nothing happens.
 */
package org.Branelin.quiwse.activity;

import android.content.Intent;
import android.view.View;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.fragment.DownloadTaskFragmentGt;
import org.Branelin.quiwse.fragment.LibraryActivity;
import org.Branelin.quiwse.fragment.SearchFragmentGt;

class HomeNavClickListener implements View.OnClickListener {
    final MainActivityGT activity;

    HomeNavClickListener(MainActivityGT activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // Search, library, player and editor get plain explicit intents with no flags; only
            // the download screen sets any.
            case R.id.imgbtn_home_search:
                intent = new Intent();
                intent.setClass(activity, SearchFragmentGt.class);
                activity.startActivity(intent);
                break;

            case R.id.tv_home_download:
                intent = new Intent();
                intent.setClass(activity, DownloadTaskFragmentGt.class);
                // With CLEAR_TOP, if the download activity is already in the task, the activities
                // above it are closed and the intent goes to that instance instead of stacking a
                // second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;

            case R.id.tv_home_library:
                intent = new Intent(activity, LibraryActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.tv_home_player:
                intent = new Intent(activity, AudioPlayerFragmentGt.class);
                activity.startActivity(intent);
                break;

            case R.id.tv_home_editor:
                intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.tv_home_share:
                activity.shareApp();
                break;

            case R.id.tv_home_rate:
                activity.rateApp();
                break;
        }
    }
}
