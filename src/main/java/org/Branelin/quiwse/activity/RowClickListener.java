/*
 * Toggles preview playback for one list row. Tapping a row that is not playing pauses the bound
 * playback service if it is playing, then plays the row's file and marks the row. Tapping the
 * playing row stops playback and clears the mark.
 */
package org.Branelin.quiwse.activity;

import android.view.View;

import java.io.File;

import org.Branelin.quiwse.player.PlaybackConnector;

class RowClickListener implements View.OnClickListener {
    final MusicListAdapter adapter;
    final int position;

    RowClickListener(MusicListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.activity.playingPosition != position) {
            String file = adapter.activity.paths[position];
            // A missing file only shows a toast; the playback state and playingPosition stay as
            // they were.
            if (new File(file).exists()) {
                if (PlaybackConnector.instance != null) {
                    if (PlaybackConnector.instance.isPlaying()) {
                        PlaybackConnector.instance.pausePlayback();
                    }
                }
                adapter.activity.playFile(file);
                // holder is whichever row was bound last; the redraw requested next rebuilds every
                // row from playing and playingPosition.
                adapter.activity.adapter.holder.playView.setVisibility(View.VISIBLE);
                adapter.activity.adapter.notifyDataSetChanged();
                adapter.activity.playingPosition = position;
            } else {
                adapter.activity.showToast("File is not exist.");
            }
        } else {
            adapter.activity.adapter.holder.playView.setVisibility(View.INVISIBLE);
            adapter.activity.playingPosition = -1;
            adapter.activity.stopPlayback();
            adapter.activity.adapter.notifyDataSetChanged();
        }
    }
}
