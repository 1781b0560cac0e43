/*
 * Connects the contact screen's search box to its list. Each text change stores the text on the
 * activity and restarts loader 0 so the query is rebuilt, while a submit applies or clears the
 * list view's own text filter.
 */
package org.Branelin.quiwse.activity;

import android.text.TextUtils;
import android.widget.SearchView;

class ContactSearchListener implements SearchView.OnQueryTextListener {
    final ChooseContactActivity activity;

    ContactSearchListener(ChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (TextUtils.isEmpty(query)) {
            activity.contactList.clearTextFilter();
        } else {
            activity.contactList.setFilterText(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // onCreateLoader reads activity.filterText when the loader restarts.
        activity.filterText = newText;
        activity.getSupportLoaderManager().restartLoader(0, null, activity.loaderCallbacks);
        // Returning false lets the SearchView also carry out its default handling.
        return false;
    }
}
