/*
 * Finishes the download fragment's asynchronous query by storing the returned cursor on the
 * fragment and passing it to updateCursor.
 */
package org.Branelin.quiwse.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class MyDownloadQueryHandler extends AsyncQueryHandler {
    final MyDownloadFragmentGt fragment;

    MyDownloadQueryHandler(MyDownloadFragmentGt fragment,
                           ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // AsyncQueryHandler's base onQueryComplete does nothing, so this call only keeps the
        // inherited behaviour. A null cursor from a failed query is stored as is.
        super.onQueryComplete(token, cookie, cursor);
        // The new cursor is stored on the fragment before updateCursor uses it.
        fragment.cursor = cursor;
        fragment.updateCursor(cursor);
    }
}
