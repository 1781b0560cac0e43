/*
 * Routes taps on the library list to separate screens by row position. Rows 0 to 4 open all songs,
 * artists, albums, genres and downloads. Positions at or past the activity's item count are
 * ignored, and so are any rows beyond 4.
 */
package org.Branelin.quiwse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class LibraryItemClickListener implements AdapterView.OnItemClickListener {
    final LibraryActivity activity;

    LibraryItemClickListener(LibraryActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < activity.items.size()) {
			// Row 0 reuses SongsActivity with type "song" and an empty key_search, which lists
			// every song without an artist or album filter.
			if (position == 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("type", "song");
				bundle.putString("key_search", "");
				intent.putExtras(bundle);
				intent.setClass(activity.context, SongsActivity.class);
				activity.startActivity(intent);
			}
			if (position == 1) {
				Intent intent = new Intent(activity.context, ArtistsActivity.class);
				activity.context.startActivity(intent);
			}
			if (position == 2) {
				Intent intent = new Intent(activity.context, AlbumsActivity.class);
				activity.context.startActivity(intent);
			}
			if (position == 3) {
				Intent intent = new Intent(activity.context, GenresActivity.class);
				activity.context.startActivity(intent);
			}
			if (position == 4) {
				Intent intent = new Intent();
				// MyDownloadFragmentGt is launched as an activity through setClass.
				intent.setClass(activity, MyDownloadFragmentGt.class);
				activity.startActivity(intent);
			}
		}
	}
}
