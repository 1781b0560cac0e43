/*
 * Edits a sound file. A background SoundFileLoader reads it while a progress dialog is shown;
 * reportProgress moves the dialog, and a cancel or onDestroy ends the read through keepLoading.
 * Once loaded, onSoundFileLoaded places the markers. All positions are pixels, equal to frames
 * times displayScale, and are converted to seconds only for text, playback and saving. Dragging,
 * typed times and zoom change startPos, endPos or offset and then call updateDisplay. While
 * playing, updateDisplay reposts itself every 50 ms and stops playback at playEndPosition. The
 * save dialog's reply goes to saveHandler.
 */
package org.Branelin.quiwse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.editer.soundfile.ProgressListener;
import org.Branelin.quiwse.editer.soundfile.SoundFileReader;
import org.Branelin.quiwse.editer.util.Logger;
import org.Branelin.quiwse.editer.view.WaveformView;

import java.io.File;
import java.util.Locale;

/**
 * Edits the sound whose path is the intent's data: waveform with start and end markers, playback
 * of the selection, zoom, and saving the selection as a new sound of a chosen kind. Positions are
 * pixels at displayScale pixels per frame.
 */
public class RingdroidEditActivity extends Activity implements ProgressListener, View.OnClickListener,
        View.OnTouchListener, TextWatcher, DialogInterface.OnCancelListener {
    /** Save kinds, in the order of the save dialog's list. */
    static final int KIND_MUSIC = 0;
    static final int KIND_ALARM = 1;
    static final int KIND_NOTIFICATION = 2;
    static final int KIND_RINGTONE = 3;
    /**
     * Both arrays are indexed by saveKind in KIND_* order; for example, KIND_RINGTONE (3) picks
     * IS_RINGTONE and DIRECTORY_RINGTONES.
     */
    private static final String[] KIND_FLAGS = {MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE};
    private static final String[] KIND_DIRECTORIES = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_RINGTONES};

    File file;
    /**
     * Null until loading finishes; the display, touch, zoom, typing and save paths all return
     * early while it is null.
     */
    SoundFileReader soundFile;
    ProgressDialog progressDialog;
    /**
     * The loader thread reads this through reportProgress; onCancel and onDestroy clear it.
     */
    boolean keepLoading;
    final Handler handler = new Handler();
    /**
     * SaveNameDialog's reply Message is obtained with this handler as its target.
     */
    final Handler saveHandler = new Handler(new SaveResultHandler(this));
    MediaPlayer player;
    PlaybackState playbackState;
    final PlaybackCompletionLogger completionLogger = new PlaybackCompletionLogger();
    final Runnable playPositionRunnable = new PlayPositionRunnable(this);
    boolean playing;
    boolean fadeActive;
    float maxVolume = 10f;
    /**
     * Milliseconds added to the player's position; onPlay sets it to 0.
     */
    int playStartOffset;
    /**
     * Milliseconds at which updateDisplay ends playback, taken from the end marker.
     */
    int playEndPosition;
    /**
     * The last-displayed values are set to -1, which no position can equal, to mark a marker's
     * text as stale.
     */
    int startPos, endPos, lastDisplayedStartPos, lastDisplayedEndPos;
    /**
     * The waveform pixel shown at the view's left edge.
     */
    int offset;
    TextView startText, endText;
    View startMarker, endMarker, focusView;
    ImageButton playButton;
    boolean startVisible, endVisible;
    Runnable timerRunnable;
    int saveKind;
    /**
     * Pixels per frame; zoom keeps it between 1/64 and 8.
     */
    float displayScale = 1f;
    WaveformView displayView;
    private float touchStartX;
    /**
     * These hold the raw X and the position at ACTION_DOWN, so ACTION_MOVE applies the total drag
     * distance and not step-by-step changes.
     */
    private int touchStartPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edite_editor);
        // The data is a plain file path.
        file = new File(getIntent().getData().toString());
        displayView = (WaveformView) findViewById(R.id.waveform);
        startMarker = findViewById(R.id.startmarker);
        endMarker = findViewById(R.id.endmarker);
        startText = (TextView) findViewById(R.id.starttext);
        endText = (TextView) findViewById(R.id.endtext);
        playButton = (ImageButton) findViewById(R.id.play);
        displayView.setOnTouchListener(this);
        startMarker.setOnTouchListener(this);
        endMarker.setOnTouchListener(this);
        startText.addTextChangedListener(this);
        endText.addTextChangedListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.zoom_in).setOnClickListener(this);
        findViewById(R.id.zoom_out).setOnClickListener(this);
        focusView = startMarker;

        // Set before the loader threads start, so the first reportProgress does not stop the read.
        keepLoading = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        // The player and the sound data are loaded on separate threads at the same time.
        new EditPlayerLoader(this).start();
        new SoundFileLoader(this, this).start();

        timerRunnable = new MarkerTextUpdater(this);
        // MarkerTextUpdater first runs 100 ms after creation.
        handler.postDelayed(timerRunnable, 100);
    }

    @Override
    protected void onDestroy() {
        keepLoading = false;
        playing = false;
        // Pending runnables are removed before the player is released, so none of them reaches a
        // released player.
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(playPositionRunnable);
        if (player != null) {
            player.release();
        }
        // Stays null unless it was set somewhere else, and then nothing is written.
        if (playbackState != null) {
            playbackState.writeToPreferences(getPreferences(Context.MODE_PRIVATE));
        }
        super.onDestroy();
    }

    /** Runs on the loader thread; false stops the reading. */
    public boolean reportProgress(double fractionComplete) {
        // With the dialog's default maximum of 100, a fraction of 0.37 shows 37; returning
        // keepLoading ends the read at the next report after a cancel.
        progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
        return keepLoading;
    }

    public void onCancel(DialogInterface dialog) {
        keepLoading = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edite_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving is offered only once the sound has loaded.
        if (item.getItemId() == R.id.action_save && soundFile != null) {
            String name = file.getName();
            // The suggested name drops the extension, so "song.mp3" becomes "song".
            new SaveNameDialog(this, name.substring(0, name.lastIndexOf('.')), Message.obtain(saveHandler)).show();
            return true;
        }
        return false;
    }

    /** Markers at the sound's start and end, then the focus on the start marker. */
    void onSoundFileLoaded() {
        displayView.setLevels(soundFile.getFrameGains());
        startPos = 0;
        endPos = maxPos();
        // Both set to -1 so the marker texts are rewritten for the new markers.
        lastDisplayedStartPos = -1;
        lastDisplayedEndPos = -1;
        // The markers are shown before the start marker takes the focus.
        updateDisplay();
        // Posted, so the focus handling runs after this method and the marker posts from
        // updateDisplay.
        handler.post(new FocusRunnable(this, startPos));
    }

    private int maxPos() {
        // For example, 1000 frames at scale 2 give 2000 pixels.
        return (int) (soundFile.getNumFrames() * displayScale);
    }

    private double pixelsToSeconds(int pixels) {
        // Example: 441 pixels at scale 1, with 1152 samples per frame at 44100 Hz, give 441 × 1152
        // / 44100 = 11.52 seconds.
        return pixels / displayScale * soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
    }

    private int secondsToPixels(double seconds) {
        // This is the inverse conversion, rounded to the nearest pixel: 11.52 s gives 11.52 ×
        // 44100 / 1152 = 441.0, or 441.
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() * displayScale + 0.5);
    }

    String formatTime(int pixels) {
        // Locale.US keeps "." as the decimal point, which is what Double.parseDouble in
        // afterTextChanged expects.
        return String.format(Locale.US, "%.2f", pixelsToSeconds(pixels));
    }

    /** Writes the frames between the markers as a new file of the same format and adds it to the media store. */
    void saveRingtone(CharSequence title) throws Exception {
        String name = file.getName();
        // The extension keeps its dot, and the new file reuses it, so the output keeps the source
        // format.
        String extension = name.substring(name.lastIndexOf('.'));
        File directory = Environment.getExternalStoragePublicDirectory(KIND_DIRECTORIES[saveKind]);
        directory.mkdirs();
        File outFile = new File(directory, title + extension);
        // Numbers are tried until a free name is found: if "Tune.mp3" exists, "Tune1.mp3" is
        // tried, then "Tune2.mp3".
        for (int i = 1; outFile.exists(); i++) {
            outFile = new File(directory, title + "" + i + extension);
        }
        // Pixels are converted back to frames: startPos 200 at scale 2 is frame 100, and the count
        // is the end frame minus the start frame.
        int startFrame = (int) (startPos / displayScale);
        soundFile.writeFile(outFile, startFrame, (int) (endPos / displayScale) - startFrame);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, outFile.length());
        // The MIME type depends only on the extension: ".wav" gives audio/x-wav and every other
        // extension gives audio/mpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, extension.equalsIgnoreCase(".wav") ? "audio/x-wav" : "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.artist_name));
        // The duration in milliseconds is the time between the two markers.
        values.put(MediaStore.Audio.Media.DURATION, (int) ((pixelsToSeconds(endPos) - pixelsToSeconds(startPos)) * 1000));
        values.put(KIND_FLAGS[saveKind], true);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();
        // Only a ringtone save offers the follow-up dialog, which receives the media store Uri
        // from the insert.
        if (saveKind == KIND_RINGTONE) {
            new SaveActionDialog(this, uri).show();
        }
    }

    void showError(Exception e, CharSequence message) {
        // LoadErrorRunnable posts this call to the handler, so the dialog is built on the UI
        // thread.
        Logger.log("Ringdroid", "Error: " + e);
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Scrolls so the focused marker is in view. */
    void handleFocus(View view) {
        // Example: with offset 0, width 500 and the marker at 800, the marker is off screen, so
        // offset becomes 550 and the marker is centred; the result is never below 0.
        int pos = view == endMarker ? endPos : startPos;
        if (pos < offset || pos > offset + displayView.getWidth()) {
            offset = Math.max(0, pos - displayView.getWidth() / 2);
        }
    }

    /** Hands the display the markers and scroll, places the marker views and follows the player. */
    void updateDisplay() {
        if (soundFile == null) {
            return;
        }
        // Stopped, the position shows where playback will start.
        int position = startPos;
        if (playing) {
            // The playback time in milliseconds, compared directly with playEndPosition.
            int now = player.getCurrentPosition() + playStartOffset;
            if (now >= playEndPosition) {
                // handlePlaybackComplete calls updateDisplay again with playing false, so this
                // pass returns without drawing the old position.
                handlePlaybackComplete();
                return;
            }
            position = secondsToPixels(now / 1000.0);
            // The runnable is removed before it is reposted, so calls from touch, typing and the
            // runnable itself leave at most one pending update.
            handler.removeCallbacks(playPositionRunnable);
            handler.postDelayed(playPositionRunnable, 50);
        }
        displayView.setPlaybackPosition(position);
        displayView.setSelection(startPos, endPos, offset);
        // Marker views are placed relative to the scroll position, not the start of the sound.
        startMarker.setTranslationX(startPos - offset);
        endMarker.setTranslationX(endPos - offset);
        // A marker counts as visible when its pixel lies within [offset, offset + width]; showing
        // it is posted to the handler, while hiding it happens at once.
        if (startPos >= offset && startPos - offset <= displayView.getWidth()) {
            if (!startVisible) {
                handler.post(new ShowStartMarkerRunnable(this));
            }
        } else if (startVisible) {
            startVisible = false;
            startMarker.setVisibility(View.INVISIBLE);
        }
        if (endPos >= offset && endPos - offset <= displayView.getWidth()) {
            if (!endVisible) {
                handler.post(new ShowEndMarkerRunnable(this));
            }
        } else if (endVisible) {
            endVisible = false;
            endMarker.setVisibility(View.INVISIBLE);
        }
    }

    /** Playback reached the end marker or the end of the sound. */
    void handlePlaybackComplete() {
        completionLogger.onCompletion(player);
        stopPlayback();
    }

    private void stopPlayback() {
        playing = false;
        fadeActive = false;
        // The pause is skipped when the player has already stopped by itself, for example at the
        // end of the file.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(playPositionRunnable);
        playButton.setImageResource(R.drawable.apollo_holo_light_play);
        updateDisplay();
    }

    /** Plays from the start marker to the end marker with fades, or stops a playback. */
    private void onPlay() {
        if (playing) {
            stopPlayback();
            return;
        }
        if (player == null || soundFile == null) {
            return;
        }
        playStartOffset = 0;
        // Both ends are converted to milliseconds from the marker pixels; the player seeks to the
        // start marker.
        playEndPosition = (int) (pixelsToSeconds(endPos) * 1000);
        player.seekTo((int) (pixelsToSeconds(startPos) * 1000));
        player.setOnCompletionListener(new CompletionListener(this));
        playing = true;
        // Set before the fade threads start; stopPlayback clears it.
        fadeActive = true;
        player.start();
        new Thread(new VolumeFadeIn(this)).start();
        new Thread(new VolumeFadeOut(this)).start();
        playButton.setImageResource(R.drawable.apollo_holo_light_pause);
        updateDisplay();
    }

    /** Zooms by factor, keeping the markers and scroll on the same frames. */
    private void zoom(float factor) {
        // A step past the limits is ignored: at scale 8 a zoom in would give 16, so nothing
        // changes.
        if (soundFile == null || displayScale * factor > 8 || displayScale * factor < 1 / 64f) {
            return;
        }
        displayScale *= factor;
        // Positions are scaled with the zoom so they stay on the same frames, for example 300
        // becomes 600 at twice the zoom; zooming out truncates, so 301 becomes 150.
        startPos = (int) (startPos * factor);
        endPos = (int) (endPos * factor);
        offset = (int) (offset * factor);
        handler.post(new FocusRunnable(this, startPos));
    }

    public void onClick(View view) {
        if (view == playButton) {
            onPlay();
        } else {
            // Only zoom_in doubles the scale; any other clicked view that is not the play button
            // halves it.
            zoom(view.getId() == R.id.zoom_in ? 2f : 0.5f);
        }
    }

    /** Drags a marker, or scrolls the waveform. */
    public boolean onTouch(View view, MotionEvent event) {
        if (soundFile == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.requestFocus();
            touchStartX = event.getRawX();
            // The anchor is the dragged marker's position, or the scroll offset when the waveform
            // itself is touched.
            touchStartPos = view == startMarker ? startPos : view == endMarker ? endPos : offset;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int delta = (int) (event.getRawX() - touchStartX);
            if (view == startMarker) {
                // The start marker is kept in [0, endPos].
                startPos = Math.max(0, Math.min(endPos, touchStartPos + delta));
            } else if (view == endMarker) {
                // The end marker is kept in [startPos, maxPos].
                endPos = Math.max(startPos, Math.min(maxPos(), touchStartPos + delta));
            } else {
                // Scrolling moves against the finger: a 40-pixel drag to the right lowers offset
                // by 40. When the sound is narrower than the view, the upper bound is negative and
                // Math.max returns 0.
                offset = Math.max(0, Math.min(maxPos() - displayView.getWidth(), touchStartPos - delta));
            }
            updateDisplay();
        }
        // Returning true keeps the rest of the gesture going to this listener.
        return true;
    }

    /** A time typed into a focused field moves its marker, held to the same bounds as a drag. */
    public void afterTextChanged(Editable text) {
        TextView field = startText.hasFocus() ? startText : endText;
        // Changes made while a field is not focused, such as the marker-text rewrites, are
        // ignored, and so is an edit whose text does not belong to the focused field.
        if (soundFile == null || !field.hasFocus() || field.getText() != text) {
            return;
        }
        // Typed text no longer shows the marker's time, so the field is rewritten once it is left.
        if (field == startText) {
            lastDisplayedStartPos = -1;
        } else {
            lastDisplayedEndPos = -1;
        }
        try {
            // For example, typing "3.5" gives that time in pixels, clamped to [0, maxPos].
            int pos = Math.max(0, Math.min(maxPos(), secondsToPixels(Double.parseDouble(text.toString()))));
            if (field == startText) {
                // A typed start later than the end stops at the end, and a typed end earlier than
                // the start stops at the start.
                startPos = Math.min(endPos, pos);
            } else {
                endPos = Math.max(startPos, pos);
            }
            updateDisplay();
        } catch (NumberFormatException e) {
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
