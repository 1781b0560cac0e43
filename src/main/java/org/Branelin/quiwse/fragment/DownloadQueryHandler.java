/*
 * Receives the result of the download task fragment's asynchronous content query and passes the
 * returned cursor to the fragment.
 */
package org.Branelin.quiwse.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class DownloadQueryHandler extends AsyncQueryHandler {
    final DownloadTaskFragmentGt fragment;

    DownloadQueryHandler(DownloadTaskFragmentGt fragment,
                         ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // AsyncQueryHandler calls this on the thread that created the handler, so the fragment can
        // touch its views here; the cursor may be null if the query failed.
        fragment.updateCursor(cursor);
    }
}
