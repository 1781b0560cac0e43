package org.Branelin.quiwse.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import org.Branelin.quiwse.editer.soundfile.SoundFileReader;

import java.io.File;

public class RingdroidEditActivity extends Activity {
    File file;
    SoundFileReader soundFile;
    ProgressDialog progressDialog;
    boolean keepLoading;
    final Handler handler = new Handler();
    MediaPlayer player;
    PlaybackState playbackState;
    boolean playing;
    boolean fadeActive;
    float maxVolume;
    int playStartOffset;
    int playEndPosition;
    int startPos, endPos, lastDisplayedStartPos, lastDisplayedEndPos;
    TextView startText, endText;
    View startMarker, endMarker, focusView;
    boolean startVisible, endVisible;
    Runnable timerRunnable;
    int saveKind;
    float displayScale;
    Display displayView;

    interface Display {
        void update(int position);
        void update(float scale);
    }

    void onSoundFileLoaded() {
    }

    String formatTime(int pixels) {
        return "";
    }

    void saveRingtone(CharSequence title) {
    }

    void showError(Exception e, int messageId) {
    }

    void handleFocus(View view) {
    }

    void updateDisplay() {
    }

    void handlePlaybackComplete() {
    }
}
