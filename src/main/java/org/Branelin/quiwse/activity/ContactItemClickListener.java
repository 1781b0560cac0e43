package org.Branelin.quiwse.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands any row click to the activity.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseContactActivity activity;

    ContactItemClickListener(ChooseContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position and id are not passed on.
        activity.setRingtoneForContact();
    }
}
