package org.Branelin.quiwse.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.Branelin.quiwse.util.MediaUtils;

/**
 * Shows the artist name in row_title, with its encoding fixed as the song lists do.
 */
class ArtistViewBinder implements SimpleCursorAdapter.ViewBinder {
    final ArtistsActivity activity;

    ArtistViewBinder(ArtistsActivity activity) {
        this.activity = activity;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        ((TextView) view).setText(MediaUtils.fixEncoding(cursor.getString(columnIndex)));
        return true;
    }
}
