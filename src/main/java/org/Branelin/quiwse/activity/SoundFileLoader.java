/*
 * Background thread that reads the editor's audio file into activity.soundFile and reports
 * progress to the given listener. On failure it dismisses the progress dialog and posts a
 * LoadErrorRunnable to the activity's handler. On success it posts LoadCompleteRunnable, or
 * finishes the activity if keepLoading has been cleared.
 */
package org.Branelin.quiwse.activity;

import java.util.Locale;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.editer.soundfile.ProgressListener;
import org.Branelin.quiwse.editer.soundfile.SoundFileReader;
import org.Branelin.quiwse.editer.util.Logger;

class SoundFileLoader extends Thread {
    final ProgressListener listener;
    final RingdroidEditActivity activity;

    SoundFileLoader(RingdroidEditActivity activity, ProgressListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    public void run() {
        try {
            activity.soundFile = SoundFileReader.read(activity.file.getAbsolutePath(), listener);
            if (activity.soundFile == null) {
                activity.progressDialog.dismiss();
                // A null result is blamed on the extension, found by splitting the lower-cased
                // name on dots. "song.MP3" gives ["song","mp3"], so "mp3" is appended to the
                // bad-extension message; "song" gives one part and the no-extension message.
                String[] parts = activity.file.getName().toLowerCase(Locale.getDefault()).split("\\.");
                String errorMessage;
                if (parts.length < 2) {
                    errorMessage = activity.getResources().getString(R.string.no_extension_error);
                } else {
                    errorMessage = activity.getResources().getString(R.string.bad_extension_error) + " " + parts[parts.length - 1];
                }
                Logger.log("", errorMessage);
                activity.handler.post(new LoadErrorRunnable(this, null, errorMessage));
                return;
            }
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            e.printStackTrace();
            activity.handler.post(new LoadErrorRunnable(this, e, activity.getText(R.string.read_error)));
            return;
        }
        activity.progressDialog.dismiss();
        if (activity.keepLoading) {
            activity.handler.post(new LoadCompleteRunnable(this));
        } else {
            activity.finish();
        }
    }
}
