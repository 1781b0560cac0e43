/*
 * Drives the library screens under Robolectric against MediaStoreStandIn, which setUp seeds with
 * two songs: Alpha by Ann and Beta by Bob. The tests check listing, per-artist and per-genre
 * filtering, and the row menu's delete, which asks in a popup before removing the file, the media
 * row and the download row with the song's path. Each step clicks a view or calls a listener, then
 * runs the main looper so queued work lands before the assertions. The package-visible static
 * helpers open, menu, row, rows and idle are reused by MyDownloadFragmentGtTest.
 */
package org.Branelin.quiwse.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.adapter.LocalSongsAdapter;
import org.Branelin.quiwse.adapter.SongsAdapter;
import org.Branelin.quiwse.download.DownloadContract;
import org.Branelin.quiwse.host.MediaStoreStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private File alpha;
    private File beta;
    private long betaId;

    @Before
    public void setUp() throws Exception {
        // Registered before any activity queries the media store; the two rows added next are what
        // the screens here list.
        MediaStoreStandIn.register();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        alpha = new File(dir, "alpha.mp3");
        beta = new File(dir, "beta.mp3");
        // Alpha and Beta differ in artist and in the fifth value, which is what lets the artist
        // and genre tests pick out Beta alone.
        MediaStoreStandIn.addMusic(alpha, "Alpha", "Ann", "First", "Pop", 60000);
        // Beta's media-store id, parsed from the returned content URI, seeds the download-row ids
        // in the genre test.
        betaId = ContentUris.parseId(MediaStoreStandIn.addMusic(beta, "Beta", "Bob", "Second", "Rock", 60000));
    }

    /** Library → All Songs lists the media store's music; the row menu's delete asks, then removes file and row. */
    @Test
    public void allSongsListsAndDeletesASong() {
        SongsActivity songs = open(Robolectric.setupActivity(LibraryActivity.class), R.id.lv_library, 0,
                SongsActivity.class);
        ListView list = songs.findViewById(R.id.lv_song);
        assertEquals("Alpha/Ann Beta/Bob", rows(list));

        // Opens Beta's row menu and picks delete; the file and row go only after the popup's
        // confirm button is pressed and the looper idles.
        menu(list, "Beta", R.id.local_list_delete);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_text_save).performClick();
        idle();
        assertFalse(beta.exists());
        assertEquals(1, mediaRows());
        assertEquals("Alpha/Ann", rows(songs.findViewById(R.id.lv_song)));
    }

    /** Deleting a song whose file is gone warns, still asks, and removes its row. */
    @Test
    public void missingFileWarnsAndStillDeletesRow() {
        SongsActivity songs = open(Robolectric.setupActivity(LibraryActivity.class), R.id.lv_library, 0,
                SongsActivity.class);
        // The file is removed before the menu opens, so the delete finds it missing and shows the
        // toast checked next.
        assertTrue(alpha.delete());
        menu(songs.findViewById(R.id.lv_song), "Alpha", R.id.local_list_delete);
        assertEquals("The song does not exist", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_text_save).performClick();
        idle();
        assertEquals(1, mediaRows());
    }

    /** Artists → an artist's row lists only that artist's songs. */
    @Test
    public void artistListHoldsOnlyThatArtistsSongs() {
        ArtistsActivity artists = Robolectric.setupActivity(ArtistsActivity.class);
        idle();
        ListView list = artists.findViewById(R.id.lv_song);
        // indexOfChild equals the adapter position only while the list is not scrolled.
        int bob = list.indexOfChild(row(list, R.id.row_title, "Bob"));
        SongsActivity songs = open(artists, R.id.lv_song, bob, SongsActivity.class);
        assertEquals("Beta/Bob", rows(songs.findViewById(R.id.lv_song)));
    }

    /** Genres → a genre lists its songs; a delete there removes the song's own download row, kept by path. */
    @Test
    public void genreListDeletesTheSongsOwnDownloadRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Empties the download table, then adds other.mp3 with _id equal to Beta's media id and
        // Beta's real path with _id betaId + 1. A delete that matched by id would remove
        // other.mp3; the assertions below require it to survive, so the match must be by path.
        resolver.delete(DownloadContract.contentUri, null, null);
        for (String path : new String[]{"other.mp3", beta.getAbsolutePath()}) {
            ContentValues values = new ContentValues();
            values.put("_id", path.equals("other.mp3") ? betaId : betaId + 1);
            values.put("mimetype", "audio/mpeg");
            values.put("_data", path);
            values.put("uri", path);
            resolver.insert(DownloadContract.contentUri, values);
        }
        GenresActivity genres = Robolectric.setupActivity(GenresActivity.class);
        idle();
        ListView list = genres.findViewById(R.id.lv_song);
        GenresListActivity rock = open(genres, R.id.lv_song, list.indexOfChild(row(list, R.id.row_title, "Rock")),
                GenresListActivity.class);
        assertEquals("Beta/Bob", rows(rock.findViewById(R.id.lv_song)));

        menu(rock.findViewById(R.id.lv_song), "Beta", R.id.local_list_delete);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_text_save).performClick();
        idle();
        assertFalse(beta.exists());
        // Exactly one download row may remain, and it must be other.mp3.
        try (Cursor c = resolver.query(DownloadContract.contentUri, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("other.mp3", c.getString(0));
            assertEquals(1, c.getCount());
        }
    }

    /** Both song lists take a reloaded cursor with fewer rows: they count its rows and close the old one. */
    @Test
    public void songListsTakeAReloadedCursor() {
        String[] columns = {"_id", "title", "artist", "album", "duration", "_data"};
        MatrixCursor old = songs(columns, 2);
        SongsAdapter all = new SongsAdapter(RuntimeEnvironment.getApplication(), R.layout.songs_row, old, columns,
                new int[0], 0, null, null);
        // Swapping the 2-row cursor for a 1-row one must drop the count to 1 and close the 2-row
        // cursor.
        all.changeCursor(songs(columns, 1));
        assertEquals(1, all.getCount());
        assertTrue(old.isClosed());
        old = songs(columns, 2);
        LocalSongsAdapter genre = new LocalSongsAdapter(RuntimeEnvironment.getApplication(), R.layout.songs_row, old,
                columns, new int[0], 0, null);
        genre.changeCursor(songs(columns, 1));
        assertEquals(1, genre.getCount());
        assertTrue(old.isClosed());
    }

    /**
     * Builds count rows with _id 0, 1, … and values in the order of the columns above; a count of
     * 0 gives an empty cursor.
     */
    private static MatrixCursor songs(String[] columns, int count) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < count; i++) {
            cursor.addRow(new Object[]{i, "Song " + i, "Singer", "Album", 60000, "song" + i + ".mp3"});
        }
        return cursor;
    }

    /**
     * Idles first so the source list is filled, then clicks the item at position, failing if no
     * listener took it. It then builds the activity the click started from that intent and idles
     * again so the new screen's lists load.
     */
    static <T extends Activity> T open(Activity from, int listId, int position, Class<T> next) {
        idle();
        assertTrue(shadowOf((ListView) from.findViewById(listId)).performItemClick(position));
        T activity = Robolectric.buildActivity(next, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    static void menu(ListView list, String title, int item) {
        // Clicks the row's menu button, then calls the popup's item listener directly with the
        // chosen item instead of clicking inside the popup window.
        row(list, R.id.tv_song_name, title).findViewById(R.id.song_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /**
     * Scans only the children currently laid out, returning the first whose text matches exactly;
     * no match fails the test, naming the missing text.
     */
    static android.view.View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The rows' "title/artist" texts, sorted (rows added in the same second have no set order). */
    static String rows(ListView list) {
        // A TreeSet sorts the texts and drops repeats, so two identical title/artist rows count
        // once; rows Beta/Bob and Alpha/Ann give "Alpha/Ann Beta/Bob".
        java.util.TreeSet<String> texts = new java.util.TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_song_name)).getText() + "/"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_artist_name)).getText());
        }
        return String.join(" ", texts);
    }

    private static int mediaRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Runs the main-looper tasks that are due now; it does not wait for work on other threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
