/*
 * Checks RingdroidEditActivity on a generated WAV file: loading sets the markers over the whole
 * sound, dragging and typing move them, play runs between them, and save writes the cut as a
 * ringtone and offers the follow-up actions. It also checks the save action dialog alone and the
 * error messages for bad files. The editor loads on a background thread, so tests wait with
 * waitUntil, which sleeps and idles the main looper until a condition holds.
 */
package org.Branelin.quiwse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.editer.soundfile.SoundFileReader;
import org.Branelin.quiwse.host.MediaStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {

    /**
     * Tries for up to 500 rounds of 10 ms, about 5 s, idling the looper each round, then asserts
     * the condition so a timeout fails the test.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RingdroidEditActivity open(File file) {
        // The intent's data is the bare file path parsed as a Uri, not a content URI.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()));
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    @Test
    public void editsWavSelectionAndSavesItAsRingtone() throws Exception {
        MediaStoreStandIn.register();
        // 2 s of 44.1 kHz mono 16-bit PCM; every sample of 1024-sample frame f is +-100*f.
        ByteBuffer pcm = ByteBuffer.allocate(88200 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 88200; i++) {
            pcm.putShort((short) (i / 1024 * 100 * (i % 2 == 0 ? 1 : -1)));
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This is a 44-byte PCM header: a 16-byte fmt chunk, format 1, one channel, 44100 Hz,
        // 88200 bytes per second, 2-byte frames of 16 bits, then the data chunk's size.
        header.put("RIFF".getBytes()).putInt(36 + pcm.capacity()).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(pcm.capacity());
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(header.array());
            out.write(pcm.array());
        }
        // Registers a 2000 ms length so the shadow media player can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        RingdroidEditActivity activity = open(wav);
        // Waits both for the load to set the end marker and for the player to exist, because the
        // play step needs both.
        waitUntil(() -> activity.endPos > 0 && activity.player != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, activity.startPos);
        // 88200 samples / 1024 per frame = 86.13, so the last partial frame makes 87 frames. 87 *
        // 1024 / 44100 = 2.0201 s, which shows as "2.02".
        assertEquals(87, activity.endPos);
        assertEquals("0.00", activity.startText.getText().toString());
        assertEquals("2.02", activity.endText.getText().toString());
        assertEquals(View.VISIBLE, activity.startMarker.getVisibility());
        assertEquals(View.VISIBLE, activity.endMarker.getVisibility());

        // Drag the start marker 10 pixels right, type the end time.
        activity.startMarker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 5, 0));
        activity.startMarker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 12, 5, 0));
        activity.endText.requestFocus();
        activity.endText.setText("1.00");
        // The 10-pixel drag moves the start by 10 frames, so one pixel is one frame here. A typed
        // 1.00 s gives 1.00 * 44100 / 1024 = 43.07, so the end is at frame 43.
        assertEquals(10, activity.startPos);
        assertEquals(43, activity.endPos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Frame 10 is 10 * 1024 / 44100 = 0.2322 s, shown as "0.23" once the delayed text update
        // has run.
        assertEquals("0.23", activity.startText.getText().toString());

        // Play starts at the start marker and stops by itself at the end marker.
        activity.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.player.isPlaying());
        // Play seeks to frame 10, 232.2 ms. The end at frame 43 is about 998 ms, so 900 ms of
        // looper time is enough for playback to stop.
        assertEquals(232, activity.player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(activity.player.isPlaying());
        assertTrue(PlaybackState.completionTime > 0);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        SaveNameDialog nameDialog = (SaveNameDialog) ShadowDialog.getLatestDialog();
        // The save dialog opens with the ringtone kind already selected.
        assertEquals(RingdroidEditActivity.KIND_RINGTONE, nameDialog.kindSpinner.getSelectedItemPosition());
        nameDialog.nameText.setText("Cut");
        nameDialog.findViewById(R.id.dialog_text_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Cut.wav");
        byte[] savedBytes = Files.readAllBytes(saved.toPath());
        // Each frame is 1024 samples of 2 bytes, 2048 bytes, so frames 10 to 42 follow the 44-byte
        // header unchanged.
        assertArrayEquals(Arrays.copyOfRange(pcm.array(), 10 * 2048, 43 * 2048),
                Arrays.copyOfRange(savedBytes, 44, savedBytes.length));
        SoundFileReader cut = SoundFileReader.read(saved.getPath(), null);
        // 43 - 10 = 33 frames. The cut's first frame is source frame 10, whose samples are +-1000,
        // so its gain reads 1000.
        assertEquals(33, cut.getNumFrames());
        assertEquals(1000, cut.getFrameGains()[0]);
        Uri uri;
        // The saved file is found in the media store by its path, and the row's id builds the URI
        // that the contact screen should get.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "is_ringtone", "title"}, "_data=?", new String[] {saved.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(1));
            assertEquals("Cut", row.getString(2));
            uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getString(0));
        }

        SaveActionDialog actionDialog = (SaveActionDialog) ShadowDialog.getLatestDialog();
        actionDialog.findViewById(R.id.button_choose_contact).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getData());
        assertFalse(actionDialog.isShowing());

        // A typed end before the start is held at the start, and the left field shows that time.
        activity.endText.requestFocus();
        activity.endText.setText("0.10");
        // Typed 0.10 s is about frame 4, before the start at 10, so the end is held at 10.
        assertEquals(10, activity.endPos);
        activity.startText.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0.23", activity.endText.getText().toString());
    }

    @Test
    public void doNothingClosesTheSaveActionDialogOnly() {
        // A plain Activity is enough to host the dialog, and it lets the test check that nothing
        // was started.
        Activity activity = Robolectric.setupActivity(Activity.class);
        SaveActionDialog dialog = new SaveActionDialog(activity, Uri.parse("content://media/external/audio/media/1"));
        dialog.show();
        dialog.findViewById(R.id.button_do_nothing).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens name, waits for the load to fail and returns the message of the dialog shown. */
    private static String loadError(String name) throws InterruptedException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The file is never written. The registered IOException makes the shadow player fail if
        // the editor ever prepares it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException());
        RingdroidEditActivity activity = open(file);
        // The error dialog replaces the progress dialog, so the wait ends once a different dialog
        // is newest and progress is hidden.
        waitUntil(() -> ShadowDialog.getLatestDialog() != activity.progressDialog && !activity.progressDialog.isShowing());
        assertNull(activity.soundFile);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void unsupportedOrMissingExtensionOrUnreadableFileEndsInItsMessage() throws InterruptedException {
        // "Song.Tar.OGG" reports "ogg", so only the part after the last dot is taken, in lower
        // case.
        assertEquals("Sorry, this file type is not supported: ogg", loadError("Song.Tar.OGG"));
        assertEquals("Sorry, the file has no extension.", loadError("Song"));
        // Each of the first two messages is also logged under the empty tag, in the order the
        // loads failed.
        assertEquals("Sorry, this file type is not supported: ogg", ShadowLog.getLogsForTag("").get(0).msg);
        assertEquals("Sorry, the file has no extension.", ShadowLog.getLogsForTag("").get(1).msg);
        // A supported extension on a missing file gets the read-error message.
        assertEquals("Sorry, the file could not be read.", loadError("gone.wav"));
    }
}
