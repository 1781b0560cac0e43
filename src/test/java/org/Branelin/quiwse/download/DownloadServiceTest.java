/*
 * Checks DownloadService end to end against the local WebStandIn server. Queued rows live under
 * DownloadStatus.contentUri and finished ones under DownloadContract.contentUri, and
 * DownloadTaskFragmentGt lists the queue with a per-row popup to pause, resume, restart and
 * remove. A download starts from a search-result menu or from a row inserted straight into the
 * queue. The service transfers it on its own threads, then either moves it to My Downloads or
 * leaves it with an error status. Transfers run off the main thread, so every check polls through
 * waitFor, which mixes looper idling with real sleeps.
 */
package org.Branelin.quiwse.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.adapter.SearchResultAdapter;
import org.Branelin.quiwse.fragment.DownloadTaskFragmentGt;
import org.Branelin.quiwse.host.WebStandIn;
import org.Branelin.quiwse.search.SearchSong;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Application app;
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Only onCreate runs here. Started intents have to be handed to onStartCommand by the
        // test.
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    @Test
    public void searchResultDownloadEndsInMyDownloads() throws Exception {
        WebStandIn.Track track = WebStandIn.catalog.get(0);
        SearchResultAdapter adapter = new SearchResultAdapter(app);
        adapter.addSong(new SearchSong(track.title, track.artist, track.album, track.audioUrl(), "JMD"));
        adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.song_menu).performClick();
        // Picking Download in the menu shows a toast naming the track and asks for the service to
        // start.
        adapter.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.search_list_download));
        assertEquals(app.getString(R.string.INFO_DOWNLOAD_STARTED, track.title), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start request without delivering it, so the test passes the
        // intent on itself.
        service.onStartCommand(started, 0, 1);
        // Done means the queue is empty and exactly one My Downloads row has the track's URL.
        waitFor(() -> count(DownloadStatus.contentUri, null) == 0 && count(DownloadContract.contentUri, track.audioUrl()) == 1);
        File file = downloaded(track.audioUrl());
        assertArrayEquals(new URL(track.audioUrl()).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));
        // The file is named from title and artist as title-artist.mp3.
        assertTrue(file.getPath().endsWith(track.title + "-" + track.artist + ".mp3"));
        // Tapping the completion notice opens the file.
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void failedRowsShowMessageRestartAndRemove() throws Exception {
        // Inserting the rows alone is enough for the created service to fetch them, and the status
        // column ends up holding the server's 404.
        Uri row = queue("http://127.0.0.1:" + WebStandIn.port + "/audio/999.mp3");
        Uri other = queue("http://127.0.0.1:" + WebStandIn.port + "/audio/998.mp3");
        waitFor(() -> status(row) == 404 && status(other) == 404);
        DownloadTaskFragmentGt screen = Robolectric.buildActivity(DownloadTaskFragmentGt.class).setup().get();
        TextView error = waitForRow(screen, 0).findViewById(R.id.ErrorMsg);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(DownloadStatus.getErrorMessage(app.getResources(), 404), error.getText().toString());
        // Tapping the failure notice opens the Download Tasks screen.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) ContentUris.parseId(row)).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadTaskFragmentGt.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Removing the second listed row leaves one row in the queue.
        clickMenu(waitForRow(screen, 1), R.id.downloading_item_remove);
        waitFor(() -> count(DownloadStatus.contentUri, null) == 1);
        String good = WebStandIn.catalog.get(1).audioUrl();
        ContentValues values = new ContentValues();
        values.put("uri", good);
        // Pointing the failed row at a catalog URL before the restart lets the restarted transfer
        // succeed.
        app.getContentResolver().update(row, values, null, null);
        clickMenu(waitForRow(screen, 0), R.id.downloading_item_restart);
        waitFor(() -> count(DownloadStatus.contentUri, null) == 0 && count(DownloadContract.contentUri, good) == 1);
    }

    /** Download Tasks goes on refreshing after the screen is paused and resumed. */
    @Test
    public void taskListRefreshesAfterPauseAndResume() throws Exception {
        Uri row = queue("http://127.0.0.1:" + WebStandIn.port + "/audio/999.mp3");
        waitFor(() -> status(row) == 404);
        ActivityController<DownloadTaskFragmentGt> screen = Robolectric.buildActivity(DownloadTaskFragmentGt.class).setup();
        waitForRow(screen.get(), 0);
        // Lets the running requery answer, so the pause finds the next one waiting.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().resume();
        Uri other = queue("http://127.0.0.1:" + WebStandIn.port + "/audio/998.mp3");
        // The row queued after the resume has to appear as a second row, which only happens if the
        // screen is still refreshing.
        waitFor(() -> status(other) == 404 && service.updateThread == null);
        waitForRow(screen.get(), 1);
    }

    @Test
    public void pausedRowResumes() throws Exception {
        // A proxy that answers half the body, then holds it until the pause has reached the transfer.
        ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The 20 s timeout makes accept fail instead of hanging if the transfer never reaches the
        // socket.
        held.setSoTimeout(20000);
        System.setProperty("http.proxyPort", "" + held.getLocalPort());
        WebStandIn.Track track = WebStandIn.catalog.get(2);
        Uri row = queue(track.audioUrl());
        shadowOf(Looper.getMainLooper()).idle();
        Socket socket = held.accept();
        WebStandIn.start();
        // Content-Length promises 10 bytes but only 5 are sent, so the transfer stays blocked
        // reading.
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n12345".getBytes());
        DownloadTaskFragmentGt screen = Robolectric.buildActivity(DownloadTaskFragmentGt.class).setup().get();
        // The row reads 191 while its transfer is running.
        waitFor(() -> status(row) == 191);
        clickMenu(waitForRow(screen, 0), R.id.downloading_item_pause);
        waitFor(() -> service.downloads.get(0).cancelled);
        // The last 5 bytes unblock the read, so the transfer can see its cancelled flag and stop,
        // leaving the row at 193.
        socket.getOutputStream().write("67890".getBytes());
        waitFor(() -> status(row) == 193);
        socket.close();
        held.close();
        clickMenu(waitForRow(screen, 0), R.id.downloading_item_resume);
        waitFor(() -> count(DownloadStatus.contentUri, null) == 0 && count(DownloadContract.contentUri, track.audioUrl()) == 1);
        // The resumed download ends with the track's full size in My Downloads.
        assertEquals(track.size(), downloaded(track.audioUrl()).length());
    }

    @Test
    public void fourthDownloadWaitsUntilASlotFrees() throws Exception {
        // A proxy that takes each transfer and holds it unanswered, so it keeps running.
        ServerSocket held = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        held.setSoTimeout(20000);
        System.setProperty("http.proxyPort", "" + held.getLocalPort());
        SearchResultAdapter adapter = new SearchResultAdapter(app);
        Socket[] running = new Socket[4];
        for (int i = 0; i < 4; i++) {
            chooseDownload(adapter, new SearchSong("Held " + i, "Singer", "Album", "http://127.0.0.1:" + WebStandIn.port + "/held/" + i, "JMD"));
            // Only the first three are accepted here, because the fourth is expected not to
            // connect while three transfers run.
            if (i < 3) {
                running[i] = held.accept();
            }
        }
        String fourth = "http://127.0.0.1:" + WebStandIn.port + "/held/3";
        DownloadTaskFragmentGt screen = Robolectric.buildActivity(DownloadTaskFragmentGt.class).setup().get();
        waitForRow(screen, 3);
        // All four requests are in the queue and on screen, and the fourth has status 193 while it
        // waits.
        assertEquals(4, ((ListView) screen.findViewById(R.id.recycler)).getAdapter().getCount());
        Cursor c = app.getContentResolver().query(DownloadStatus.contentUri, null, "uri=?", new String[]{fourth}, null);
        c.moveToFirst();
        assertEquals(193, c.getInt(c.getColumnIndex("status")));
        c.close();
        // One transfer finishes; the waiting one starts by itself and completes into My Downloads.
        byte[] answer = "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\n12345".getBytes();
        // Each answer ends with a FIN, not a close: the unread request would make close reset it.
        running[0].getOutputStream().write(answer);
        running[0].shutdownOutput();
        // This accept returns only once the fourth transfer connects after the first finishes. If
        // it never did, the timeout would fail the test.
        running[3] = held.accept();
        for (int i = 1; i < 4; i++) {
            running[i].getOutputStream().write(answer);
            running[i].shutdownOutput();
        }
        waitFor(() -> count(DownloadStatus.contentUri, null) == 0 && count(DownloadContract.contentUri, fourth) == 1);
        // The fourth file holds exactly the 5 body bytes.
        assertEquals(5, downloaded(fourth).length());
        for (Socket socket : running) {
            socket.close();
        }
        held.close();
    }

    /** A pass whose queue query fails ends the update thread, so a later download still gets a pass. */
    @Test
    public void failedQueueQueryLeavesLaterPassesRunning() throws Exception {
        // Starts from a state with no update pass running, so the pass started below is the one
        // whose end is checked.
        waitFor(() -> service.updateThread == null);
        String authority = DownloadStatus.contentUri.getAuthority();
        ContentProvider real = ShadowContentResolver.getProvider(DownloadStatus.contentUri);
        // The queue's database fails, so its query gives null.
        ShadowContentResolver.registerProviderInternal(authority, new DownloadQueueProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }
        });
        // A null intent is enough here to start an update pass.
        service.onStartCommand(null, 0, 1);
        waitFor(() -> service.updateThread == null);
        // The real provider is put back before queuing, so the next pass can read the row.
        ShadowContentResolver.registerProviderInternal(authority, real);
        // The next download gets a pass, which runs it to its 404.
        Uri row = queue("http://127.0.0.1:" + WebStandIn.port + "/audio/997.mp3");
        waitFor(() -> status(row) == 404 && service.updateThread == null);
    }

    /** Picks Download in the song's search-result menu. */
    private void chooseDownload(SearchResultAdapter adapter, SearchSong song) {
        adapter.addSong(song);
        // The view is built for the last position, the song just added, so the menu belongs to
        // that song.
        adapter.getView(adapter.getCount() - 1, null, new FrameLayout(app)).findViewById(R.id.song_menu).performClick();
        adapter.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.search_list_download));
        // Idling lets the start request and any toast settle before the next song is added.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts a queue row directly, bypassing the search screen. Control 0 is set with the other
     * columns, and the new row's URI is returned.
     */
    private Uri queue(String url) {
        ContentValues values = new ContentValues();
        values.put("title", "Song");
        values.put("artist", "Singer");
        values.put("control", 0);
        values.put("uri", url);
        values.put("mimetype", "audio/mp3");
        values.put("hint", "Song-Singer");
        return app.getContentResolver().insert(DownloadStatus.contentUri, values);
    }

    /** Opens the row's popup menu on the Download Tasks screen and picks the item. */
    private void clickMenu(View item, int itemId) throws Exception {
        // The screen requeries every 100 ms; the row's menu follows its status once it has.
        waitFor(() -> {
            item.findViewById(R.id.song_menu).performClick();
            return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId) != null;
        });
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly instead of clicking the item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private View waitForRow(DownloadTaskFragmentGt screen, int index) throws Exception {
        ListView list = screen.findViewById(R.id.recycler);
        // Waiting until the child count equals the adapter's count ensures the list has laid out
        // every row, not only that the row exists.
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount() && list.getChildCount() > index);
        return list.getChildAt(index);
    }

    /** The file of the My Downloads row fetched from url. */
    private File downloaded(String url) {
        // Takes the first My Downloads row for the URL and returns its _data path.
        Cursor c = app.getContentResolver().query(DownloadContract.contentUri, null, "uri=?", new String[]{url}, null);
        c.moveToFirst();
        File file = new File(c.getString(c.getColumnIndex("_data")));
        c.close();
        return file;
    }

    private int count(Uri uri, String url) {
        // A null url counts every row under the URI.
        Cursor c = app.getContentResolver().query(uri, null, url == null ? null : "uri=?", url == null ? null : new String[]{url}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int status(Uri row) {
        String s = string(row, "status");
        // Gives -1 when the row is gone or its status is null, so a wait on a removed row never
        // matches a real status.
        return s == null ? -1 : Integer.parseInt(s);
    }

    private String string(Uri row, String column) {
        Cursor c = app.getContentResolver().query(row, null, null, null, null);
        String s = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        return s;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of real time. Each round advances the looper 100 ms, so screens
        // that requery every 100 ms get a pass, then sleeps 10 ms for the background threads.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
