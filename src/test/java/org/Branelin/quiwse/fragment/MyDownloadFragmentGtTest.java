/*
 * Tests the downloads screen against the download table and MediaStoreStandIn. setUp empties the
 * download table, then for three files adds a media-store row and a download row with the same
 * path and title and lastmod 0, 1 and 2. The tests cover three things: deleting one song from its
 * row menu, deleting checked songs in selection mode, and which keys leave that mode. Selection
 * mode is a second list, recyclercustom, with check boxes, select-all and a delete button. Each
 * delete is checked against the files, both tables and the visible rows. Queries and deletes run
 * on other threads, so every wait goes through waitFor.
 */
package org.Branelin.quiwse.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.download.DownloadContract;
import org.Branelin.quiwse.host.MediaStoreStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadFragmentGtTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Its length, 3, sets the number of seeded songs and so every expected row count.
     */
    private final File[] files = new File[3];

    @Before
    public void setUp() throws Exception {
        MediaStoreStandIn.register();
        resolver.delete(DownloadContract.contentUri, null, null);
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(Environment.getExternalStorageDirectory(), "music/Song" + i + ".mp3");
            MediaStoreStandIn.addMusic(files[i], "Song" + i, "Singer", "Album", null, 60000);
            ContentValues values = new ContentValues();
            values.put("mimetype", "audio/mpeg");
            values.put("_data", files[i].getAbsolutePath());
            values.put("uri", Uri.fromFile(files[i]).toString());
            values.put("title", "Song" + i);
            values.put("artist", "Singer");
            // lastmod 0, 1, 2 makes Song2 the newest, so a newest-first list reads Song2 Song1
            // Song0.
            values.put("lastmod", i);
            resolver.insert(DownloadContract.contentUri, values);
        }
    }

    /** Library → MyDownloads lists the mdd rows newest first; the row menu's delete asks, then removes one song. */
    @Test
    public void listsNewestFirstAndDeletesOne() {
        // Position 4 of the library list opens this screen.
        MyDownloadFragmentGt downloads = LibraryTest.open(Robolectric.setupActivity(LibraryActivity.class),
                R.id.lv_library, 4, MyDownloadFragmentGt.class);
        RecyclerView list = downloads.findViewById(R.id.recyclerdownload);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Song2 Song1 Song0", titles(list));

        // Child 1 is Song1 in newest-first order, so Song1 is the one deleted.
        list.getChildAt(1).findViewById(R.id.song_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.local_list_delete));
        latestPopup().getContentView().findViewById(R.id.dialog_text_save).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Song2 Song0", titles(list));
        assertFalse(files[1].exists());
        // Both tables go from 3 rows to 2.
        assertEquals(2, count(DownloadContract.contentUri));
        assertEquals(2, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
    }

    /** The action-bar delete flips to the checkbox list; deleting two checked songs removes them and flips back. */
    @Test
    public void selectionModeDeletesCheckedSongs() {
        MyDownloadFragmentGt downloads = Robolectric.setupActivity(MyDownloadFragmentGt.class);
        RecyclerView custom = enterSelectionMode(downloads);
        // Rows 0 and 2 are checked, leaving the middle row, Song1, as the only survivor.
        custom.getChildAt(0).findViewById(R.id.check_box).performClick();
        custom.getChildAt(2).findViewById(R.id.check_box).performClick();
        downloads.findViewById(R.id.custom_delete).performClick();
        View popup = latestPopup().getContentView();
        assertEquals("Delete these 2 songs?",
                ((TextView) popup.findViewById(R.id.dialog_text_message)).getText().toString());
        popup.findViewById(R.id.dialog_text_save).performClick();

        RecyclerView list = downloads.findViewById(R.id.recyclerdownload);
        // Leaving selection mode after the delete swaps the lists back: the normal list shows, the
        // check-box list is gone, and one row is left.
        waitFor(() -> list.getVisibility() == View.VISIBLE && custom.getVisibility() == View.GONE
                && list.getChildCount() == 1);
        assertEquals("Song1", titles(list));
        assertFalse(files[0].exists() || files[2].exists());
        assertTrue(files[1].exists());
        assertEquals(1, count(DownloadContract.contentUri));
        assertEquals(1, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        // The loading indicator must be hidden once the delete is done.
        assertEquals(View.GONE, downloads.findViewById(R.id.loading).getVisibility());
    }

    /** Select-all checks every row and counts them all; Back leaves selection mode, which re-enters unchecked. */
    @Test
    public void selectAllThenBackLeavesSelectionMode() {
        MyDownloadFragmentGt downloads = Robolectric.setupActivity(MyDownloadFragmentGt.class);
        RecyclerView custom = enterSelectionMode(downloads);
        downloads.findViewById(R.id.custom_select).performClick();
        LibraryTest.idle();
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) custom.getChildAt(i).findViewById(R.id.check_box)).isChecked());
        }
        downloads.findViewById(R.id.custom_delete).performClick();
        assertEquals("Delete these 3 songs?", ((TextView) latestPopup().getContentView()
                .findViewById(R.id.dialog_text_message)).getText().toString());
        // Cancel deletes nothing, so the table still has 3 rows after Back.
        latestPopup().getContentView().findViewById(R.id.dialog_text_cancel).performClick();

        downloads.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> custom.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.recyclerdownload).getVisibility());
        assertEquals(3, count(DownloadContract.contentUri));
        // Entering selection mode again starts with the select-all box cleared.
        enterSelectionMode(downloads);
        assertFalse(((CheckBox) downloads.findViewById(R.id.custom_select)).isChecked());
    }

    /** A volume key, or a Back that only closes the delete popup, keeps selection mode's delete and select-all. */
    @Test
    public void keysThatStayInSelectionModeKeepItsControls() {
        MyDownloadFragmentGt downloads = Robolectric.setupActivity(MyDownloadFragmentGt.class);
        RecyclerView custom = enterSelectionMode(downloads);
        // A volume key must not leave selection mode; the check box and delete used next still
        // work.
        downloads.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        custom.getChildAt(0).findViewById(R.id.check_box).performClick();
        downloads.findViewById(R.id.custom_delete).performClick();
        // With the delete popup open, Back only closes the popup; the asserts show selection
        // mode's controls remain.
        downloads.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(latestPopup().isShowing());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.custom_delete).getVisibility());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.custom_select).getVisibility());
    }

    /**
     * Waits for the three normal rows and chooses the custom_delete menu item through the activity
     * shadow, which must report it handled. It then waits until the check-box list is visible with
     * three rows.
     */
    private static RecyclerView enterSelectionMode(MyDownloadFragmentGt downloads) {
        RecyclerView list = downloads.findViewById(R.id.recyclerdownload);
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(shadowOf(downloads).clickMenuItem(R.id.custom_delete));
        RecyclerView custom = downloads.findViewById(R.id.recyclercustom);
        waitFor(() -> custom.getVisibility() == View.VISIBLE && custom.getChildCount() == 3);
        return custom;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Joins the rows' titles in child order with single spaces; unlike LibraryTest.rows it keeps
     * the order, so it can check newest-first sorting.
     */
    private static String titles(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(i == 0 ? "" : " ")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_song_name)).getText());
        }
        return text.toString();
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Runs the main looper (and its animations) until done holds; queries and deletes run on real threads. */
    private static void waitFor(BooleanSupplier done) {
        // At most 200 rounds. Each advances the looper clock by 100 ms and sleeps 10 ms of real
        // time for background threads, about 20 s of looper time and 2 s of sleep in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails here.
        assertTrue(done.getAsBoolean());
    }
}
