package org.Branelin.quiwse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;

import org.Branelin.quiwse.R;

/**
 * Shown after a ringtone is saved: assign it to a contact, or do nothing.
 */
public class SaveActionDialog extends Dialog {
    private final Activity activity;
    private final Uri soundUri;

    public SaveActionDialog(Activity activity, Uri soundUri) {
        super(activity);
        this.activity = activity;
        this.soundUri = soundUri;
        setContentView(R.layout.edite_save_action);
        setTitle(R.string.save_action_title);
        findViewById(R.id.button_choose_contact).setOnClickListener(new ChooseContactClickListener(this));
        findViewById(R.id.button_do_nothing).setOnClickListener(new DoNothingClickListener(this));
    }

    /** result is the id of the button pressed. */
    void closeWithResult(int result) {
        if (result == R.id.button_choose_contact) {
            ChooseContactActivity.start(activity, soundUri);
        }
        dismiss();
    }
}
