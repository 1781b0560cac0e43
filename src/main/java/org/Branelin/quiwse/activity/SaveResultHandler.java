/*
 * Handler callback that saves the ringtone with the title from the message's obj and the save kind
 * from arg1, reporting any exception through showError.
 */
package org.Branelin.quiwse.activity;

import android.os.Handler;
import android.os.Message;

import org.Branelin.quiwse.R;

class SaveResultHandler implements Handler.Callback {
    final RingdroidEditActivity activity;

    SaveResultHandler(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    public boolean handleMessage(Message response) {
        CharSequence title = (CharSequence) response.obj;
        // saveKind is stored before saving, so it stays set even if saveRingtone throws.
        activity.saveKind = response.arg1;
        try {
            activity.saveRingtone(title);
        } catch (Exception e) {
            activity.showError(e, activity.getText(R.string.save_error));
        }
        return true;
    }
}
