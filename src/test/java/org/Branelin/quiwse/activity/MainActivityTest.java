package org.Branelin.quiwse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.host.MediaStoreStandIn;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private File bell;
    private Uri bellUri;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaStoreStandIn.register();
        bell = dir.newFile("bell.mp3");
        bellUri = MediaStoreStandIn.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_RINGTONE,
                bell, "Bell", "Chimes", "Tones", null, 2000);
        // Rock Anthem and Skip share artist and album, so only the .ogg file's exclusion tells
        // them apart in the list.
        MediaStoreStandIn.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC,
                dir.newFile("rock.mp3"), "Rock Anthem", "Band", "Live", null, 3000);
        MediaStoreStandIn.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC,
                dir.newFile("skip.ogg"), "Skip", "Band", "Live", null, 3000);
        // The alarm is added on the internal volume, so the list is shown to merge both volumes.
        MediaStoreStandIn.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_ALARM,
                dir.newFile("wake.wav"), "Wake", "Clock", "Tones", null, 1000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the rows that have views, which is the whole list while it fits on screen.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            titles.add(((TextView) activity.listView.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return titles;
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position,
     * because getChildAt counts only visible rows.
     */
    private View row(int position) {
        return activity.listView.getChildAt(position - activity.listView.getFirstVisiblePosition());
    }

    /** Expands the row by its toggle and taps one of its actions. */
    private void action(int position, int id) {
        // The actions live in the expandable part, so the row has to be expanded and idled before
        // its action view can be clicked.
        row(position).findViewById(R.id.expandable_toggle_button).performClick();
        idle();
        row(position).findViewById(id).performClick();
        idle();
    }

    @Test
    public void listsSupportedSoundsOfBothVolumesAndFiltersNarrow() {
        // Skip (skip.ogg) does not appear. The other three keep the insertion order, with the
        // internal Wake last.
        assertEquals(List.of("Bell", "Rock Anthem", "Wake"), titles());
        // Bell, the external ringtone, shows the contact action. Wake, the internal alarm, hides
        // it and shows the alarm action instead.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_contact).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.ll_contact).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.ll_alarm).getVisibility());

        ((EditText) activity.findViewById(R.id.edit_searchfilter)).setText("band");
        idle();
        assertEquals(List.of("Rock Anthem"), titles());

        // "tones" matches the album of Bell and Wake and drops Rock Anthem, so the search query
        // replaces the "band" filter rather than adding to it.
        activity.searchView.setQuery("tones", false);
        idle();
        assertEquals(List.of("Bell", "Wake"), titles());
    }

    @Test
    public void tappingRowPreviewsAndTappingAgainStops() {
        // The shadow media player needs media info for a path before it can prepare it. This
        // registers a 2000 ms length for the bell.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(0).performClick();
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_play).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.tv_play).getVisibility());

        // A second tap on the row that is playing stops the preview and drops the player, leaving
        // the field null.
        row(0).performClick();
        idle();
        assertNull(activity.mediaPlayer);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.tv_play).getVisibility());
    }

    @Test
    public void changingTheSearchOrFilterStopsThePreviewOfTheOldList() {
        for (String name : new String[]{"wake.wav", "rock.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir.getRoot(), name).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // With "tones" the list is Bell, Wake, so row 1 is Wake, whose media info was registered
        // above.
        activity.searchView.setQuery("tones", false);
        idle();
        row(1).performClick();
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());

        // Cleared, the list shows Rock Anthem at the playing row's old index; a tap there plays it.
        activity.searchView.setQuery("", false);
        idle();
        assertNull(activity.mediaPlayer);
        // Row 1 is now Rock Anthem. Because the change of list cleared the preview, this tap
        // starts a new one instead of being read as a second tap on the playing index.
        row(1).performClick();
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());

        ((EditText) activity.findViewById(R.id.edit_searchfilter)).setText("clock");
        idle();
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void toggleExpandsOneRowAndSetAsDefaultChangesSystemRingtone() {
        // Expanding row 1 first shows that expanding row 0 through action() collapses it, because
        // only one row stays expanded.
        row(1).findViewById(R.id.expandable_toggle_button).performClick();
        idle();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.expandable).getVisibility());

        action(0, R.id.ll_ringtone);
        // Set as default writes the row's media URI as the system ringtone.
        assertEquals(bellUri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(View.GONE, row(0).findViewById(R.id.expandable).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.expandable).getVisibility());
    }

    @Test
    public void contactEditAndShareStartTheirScreens() {
        // The contact screen gets the sound's media URI as its data.
        action(0, R.id.ll_contact);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(bellUri, contact.getData());

        action(0, R.id.ll_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the file's absolute path as its data, not the media URI.
        assertEquals(bell.getAbsolutePath(), edit.getData().toString());

        action(0, R.id.ll_share);
        // Share also goes through a chooser, and the sent stream is the media URI.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(bellUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(activity.listView.isItemExpanded(0));
    }

    @Test
    public void deleteConfirmedRemovesFileAndMediaRow() throws Exception {
        // Position 1 is Rock Anthem, so confirming deletes rock.mp3 while bell.mp3 stays.
        action(1, R.id.ll_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir.getRoot(), "rock.mp3").exists());
        assertTrue(bell.exists());
        assertEquals(List.of("Bell", "Wake"), titles());
        // The media store row is gone too, not just the file.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "title=?", new String[]{"Rock Anthem"}, null)) {
            assertEquals(0, c.getCount());
        }

        // A row without an artist asks too.
        File anon = dir.newFile("anon.mp3");
        ContentValues noArtist = new ContentValues();
        noArtist.putNull(MediaStore.Audio.Media.ARTIST);
        // The update on the URI returned by add sets ARTIST to null explicitly on that row, so the
        // deletion is tested on a row with no artist value.
        activity.getContentResolver().update(MediaStoreStandIn.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_MUSIC, anon, "Anon", null, null, null, 1000), noArtist, null, null);
        ((EditText) activity.findViewById(R.id.edit_searchfilter)).setText("anon");
        idle();
        action(0, R.id.ll_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(anon.exists());
    }

    @Test
    public void recorderResultOpensEditorOnRecording() throws Exception {
        // The record menu item starts the system recorder with RECORD_SOUND_ACTION.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.getAction());

        File take = dir.newFile("take.wav");
        Uri recorded = MediaStoreStandIn.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_MUSIC, take, "Take", null, null, null, 1000);
        // The recorder's result carries a media URI. The activity resolves it through the media
        // store to the file path it passes to the editor.
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().setData(recorded));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(take.getAbsolutePath(), edit.getData().toString());
    }
}
