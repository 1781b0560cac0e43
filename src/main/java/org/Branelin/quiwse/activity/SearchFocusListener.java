package org.Branelin.quiwse.activity;

import android.view.MenuItem;
import android.view.View;

/**
 * Resets the search when the search view loses focus.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
    final MainActivity activity;
    final MenuItem searchItem;

    SearchFocusListener(MainActivity activity, MenuItem searchItem) {
        this.activity = activity;
        this.searchItem = searchItem;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            searchItem.collapseActionView();
            // false clears the text without submitting it.
            activity.searchView.setQuery("", false);
            activity.queryAudio("");
            // The adapter keeps the cursor it was given, so it is rebuilt after queryAudio() to use
            // activity.cursor.
            activity.adapter = new MusicListAdapter(activity, activity,
                    activity.cursor);
            activity.listView.setAdapter(activity.adapter);
        }
    }
}
