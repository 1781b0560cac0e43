/*
 * Feeds ChooseContactActivity's contact list from the contacts provider. onCreateLoader builds a
 * CursorLoader whose query depends on the activity's current filterText, and a finished or reset
 * load swaps the new cursor, or null, into contactAdapter. filterText is read only when a loader
 * is created, so a new filter applies only after the loader is restarted.
 */
package org.Branelin.quiwse.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final ChooseContactActivity activity;

    ContactLoaderCallbacks(ChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateCursor(loader, (Cursor) data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri queryUri;
        // A non-null filter goes through the filter URI, with the text percent-encoded as the last
        // path segment.
        if (activity.filterText != null) {
            queryUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
                    Uri.encode(activity.filterText));
        } else {
            queryUri = Contacts.CONTENT_URI;
        }
        // Only contacts with a non-empty display name and a phone number are listed, sorted by
        // display name in locale order.
        return new CursorLoader(activity, queryUri,
                ChooseContactActivity.contactColumns,
                "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                        + Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                        + Contacts.DISPLAY_NAME + " != '' ))", null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    public void updateCursor(Loader<Cursor> loader, Cursor data) {
        activity.contactAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        activity.contactAdapter.swapCursor(null);
    }
}
