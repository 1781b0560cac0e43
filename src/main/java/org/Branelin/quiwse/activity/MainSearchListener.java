/*
 * Drives MainActivity's song list from its search box. Each text change stops any preview, clears
 * the playing row, queries audio again and installs a fresh MusicListAdapter on the new
 * activity.cursor. A submit with non-empty text only sets the list view's text filter.
 */
package org.Branelin.quiwse.activity;

import android.text.TextUtils;
import android.widget.SearchView;

class MainSearchListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    MainSearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            activity.listView.setFilterText(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Both branches run the same steps; only the query string differs, either the typed text
        // or an empty string.
        if (newText.length() > 0) {
            if (activity.playing) {
                activity.stopPlayback();
            }
            activity.playingPosition = -1;
            activity.queryAudio(newText);
            activity.adapter = new MusicListAdapter(activity,
                    activity, activity.cursor);
            activity.listView.setAdapter(activity.adapter);
        } else {
            if (activity.playing) {
                activity.stopPlayback();
            }
            activity.playingPosition = -1;
            activity.queryAudio("");
            activity.adapter = new MusicListAdapter(activity,
                    activity, activity.cursor);
            activity.listView.setAdapter(activity.adapter);
        }
        return false;
    }
}
