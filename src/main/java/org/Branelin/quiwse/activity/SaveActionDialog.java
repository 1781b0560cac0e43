package org.Branelin.quiwse.activity;

import android.app.Dialog;
import android.content.Context;

public class SaveActionDialog extends Dialog {

    public SaveActionDialog(Context context) {
        super(context);
    }

    void closeWithResult(int result) {
        dismiss();
    }
}
