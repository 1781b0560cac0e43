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
        // setRingtoneForContact reads the cursor's current row, so it is moved to the tapped one.
        activity.contactAdapter.getCursor().moveToPosition(position);
        activity.setRingtoneForContact();
    }
}
