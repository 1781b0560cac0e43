/*
 * Binds contact rows so the custom-ringtone and starred columns only toggle an indicator view's
 * visibility instead of showing text; any other column returns false and is left to the adapter's
 * default binding.
 */
package org.Branelin.quiwse.activity;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.SimpleCursorAdapter;

class ContactViewBinder implements SimpleCursorAdapter.ViewBinder {
    final ChooseContactActivity activity;

    ContactViewBinder(ChooseContactActivity activity) {
        this.activity = activity;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        final String columnName = cursor.getColumnName(columnIndex);

        final String columnText = cursor.getString(columnIndex);

        if (columnName.equals(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
            // A missing or empty ringtone value hides the indicator; INVISIBLE, unlike GONE, keeps
            // the view's space in the row.
            if (columnText == null || columnText.length() <= 0) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (columnName.equals(ContactsContract.Contacts.STARRED)) {
            // The star shows only for the exact string "1"; "0", null or anything else hides it.
            if (columnText == null || !columnText.equals("1")) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }
}
