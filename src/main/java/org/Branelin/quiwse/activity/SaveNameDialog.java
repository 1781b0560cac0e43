/*
 * Shows a name field filled with the suggested name and a kind spinner set to ringtone. Pressing
 * save puts the name and kind in the caller's Message and sends it to that Message's target.
 * Either button dismisses the dialog, and cancel sends nothing.
 */
package org.Branelin.quiwse.activity;

import android.content.Context;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.Branelin.quiwse.R;

/**
 * Asks for the new sound's name and kind; save sends response with the name as obj and the kind
 * (RingdroidEditActivity.KIND_*) as arg1.
 */
class SaveNameDialog extends Dialog implements View.OnClickListener {
    /**
     * This Message is obtained by the caller with its target already set.
     */
    private final Message response;
    final EditText nameText;
    final Spinner kindSpinner;

    SaveNameDialog(Context context, CharSequence name, Message response) {
        super(context);
        this.response = response;
        setContentView(R.layout.edite_save_name);
        setTitle(R.string.save_dialog_title);
        nameText = (EditText) findViewById(R.id.save_name);
        nameText.setText(name);
        kindSpinner = (Spinner) findViewById(R.id.save_kind);
        // Index 3 is KIND_RINGTONE, because the spinner entries follow the KIND_* order.
        kindSpinner.setSelection(RingdroidEditActivity.KIND_RINGTONE);
        findViewById(R.id.dialog_text_save).setOnClickListener(this);
        findViewById(R.id.dialog_text_cancel).setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.dialog_text_save) {
            // obj holds the field's text as getText returns it.
            response.obj = nameText.getText();
            // The list position is the KIND_* value that the receiver uses to index its kind
            // arrays.
            response.arg1 = kindSpinner.getSelectedItemPosition();
            response.sendToTarget();
        }
        dismiss();
    }
}
