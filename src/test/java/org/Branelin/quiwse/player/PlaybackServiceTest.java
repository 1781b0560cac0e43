/*
 * Robolectric tests of PlaybackService driven the way a user reaches it: a row of
 * LocalSongsAdapter or SearchResultAdapter is clicked in MainActivityGT, the activity intent this
 * starts opens AudioPlayerFragmentGt, and the test then works the buttons, seek bar, notification,
 * broadcasts and phone state. setUp makes three empty cache files that ShadowMediaPlayer treats as
 * 10-minute songs, creates the service, routes the app's bindService to that instance, then starts
 * and binds it. Playback starts off the main thread, so tests wait with await, which polls while
 * running the paused main looper. idleFor moves that looper's clock forward to let playback time
 * pass.
 */
package org.Branelin.quiwse.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.activity.MainActivityGT;
import org.Branelin.quiwse.adapter.LocalSongsAdapter;
import org.Branelin.quiwse.adapter.SearchResultAdapter;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.host.WebStandIn;
import org.Branelin.quiwse.search.SearchSong;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paths of the three song files made in setUp; row i of playFromList's cursor and awaitSong(i)
     * both refer to paths[i].
     */
    private final String[] paths = new String[3];
    private ServiceController<PlaybackService> controller;
    private PlaybackService service;
    private MainActivityGT home;

    @Before
    public void setUp() throws Exception {
        // Each file stays empty. ShadowMediaPlayer can still play it because addMediaInfo gives
        // its data source a 600000 ms (10 minute) duration and a 0 ms preparation delay.
        for (int i = 0; i < paths.length; i++) {
            File file = new File(app.getCacheDir(), "song" + i + ".mp3");
            // The files must exist, since Playlist skips songs whose file is gone, as
            // playlistSkipsSongsWhoseFilesAreGone checks.
            file.createNewFile();
            paths[i] = file.getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        controller = Robolectric.buildService(PlaybackService.class).create();
        service = controller.get();
        // From here on, any bindService for PlaybackService returns a PlaybackBinder over this
        // same instance. The screens therefore talk to the service the test inspects, so this must
        // come before the activity is set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), new PlaybackBinder(service));
        home = Robolectric.buildActivity(MainActivityGT.class).setup().get();
        // Takes the next service-start intent recorded by the shadow application, runs
        // onStartCommand with it, then binds. It follows the activity's setup so that the intent
        // has been recorded by then.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1).bind();
        idle();
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 500 times, 10 ms apart (about 5 s), running the main looper between checks so
     * results posted from other threads arrive; fails the test if done is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
        // Lets the prepare thread finish the start callbacks it is in.
        Thread.sleep(50);
        idle();
    }

    /**
     * Builds a cursor with one row per song file ("Song i", "Artist i", 600000 ms, paths[i]),
     * clicks row `row` of a LocalSongsAdapter over it, waits for playback, and opens the player
     * screen from the activity intent that the click started. For example, row 1 plays paths[1]
     * and shows "Song 1".
     */
    private AudioPlayerFragmentGt playFromList(int row) throws InterruptedException {
        String[] columns = {"_id", "title", "artist", "album", "duration", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < paths.length; i++) {
            cursor.addRow(new Object[]{i, "Song " + i, "Artist " + i, "Album", 600000, paths[i]});
        }
        LocalSongsAdapter adapter = new LocalSongsAdapter(home, R.layout.songs_row, cursor, columns, new int[0], 0, null);
        adapter.getView(row, null, new FrameLayout(home)).performClick();
        await(() -> service.isPlaying());
        return Robolectric.buildActivity(AudioPlayerFragmentGt.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Replays a user drag on the progress bar in the order a real drag calls the listener: start,
     * move to `to` ms with fromUser true, stop. Whichever callback applies the seek therefore sees
     * the new progress.
     */
    private static void seek(AudioPlayerFragmentGt screen, int to) {
        SeekBar bar = screen.findViewById(android.R.id.progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(to);
        drag.onProgressChanged(bar, to, true);
        drag.onStopTrackingTouch(bar);
        idle();
    }

    /**
     * Waits for both conditions at once, because the current song's path can change before the new
     * song has started playing.
     */
    private void awaitSong(int i) throws InterruptedException {
        await(() -> service.isPlaying() && paths[i].equals(service.getCurrentSong().getPath()));
    }

    @Test
    public void playFromListShowsSongOnPlayerScreen() throws Exception {
        // setUp must leave the created service in PlaybackConnector.instance.
        assertEquals(service, PlaybackConnector.instance);
        AudioPlayerFragmentGt screen = playFromList(1);
        assertEquals("Song 1", screen.getActionBar().getTitle());
        assertEquals("Artist 1", screen.getActionBar().getSubtitle());
        // 600000 ms is shown as "10:00".
        assertEquals("10:00", ((TextView) screen.findViewById(R.id.audio_player_total_time)).getText().toString());
        ImageButton play = screen.findViewById(R.id.audio_player_play);
        assertEquals(R.drawable.apollo_holo_light_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Advancing the looper clock by 5 s also advances the shadow player's position, so
        // progress reaches at least 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SeekBar bar = screen.findViewById(android.R.id.progress);
        assertTrue(bar.getProgress() >= 4000);
        // With progress 5000, the expected text is "0:0" + 5 = "0:05". This string form holds only
        // while progress is under 10000 ms.
        assertEquals("0:0" + bar.getProgress() / 1000, ((TextView) screen.findViewById(R.id.audio_player_current_time)).getText().toString());
    }

    @Test
    public void nextPreviousAndSongEndMoveThroughList() throws Exception {
        AudioPlayerFragmentGt screen = playFromList(1);
        screen.findViewById(R.id.audio_player_next).performClick();
        awaitSong(2);
        assertEquals("Song 2", screen.getActionBar().getTitle());
        screen.findViewById(R.id.audio_player_prev).performClick();
        awaitSong(1);
        // Seeking to 598000 puts playback 2 s before the 600000 ms end, within 100 ms.
        seek(screen, 598000);
        assertEquals(598000, service.getCurrentPosition(), 100);
        // 3 s is more than the 2 s left, so the song completes and completion moves on to the next
        // row, song 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitSong(2);
        assertEquals("Song 2", screen.getActionBar().getTitle());
    }

    @Test
    public void addedListenerHearsSongChangesUntilRemoved() throws Exception {
        // A one-element array, because the anonymous listener cannot assign a captured local
        // variable.
        int[] changes = {0};
        PlaybackListener listener = new PlaybackListener() {
            public void onPlaybackStopped() {}
            public void onSongChanged(PlaySong song, boolean isOnline) { changes[0]++; }
            public void onSongCompleted() {}
            public void onPlayStateChanged() {}
            public void onPlaybackStarted() {}
            public void onClose() {}
        };
        service.addListener(listener);
        playFromList(0);
        assertTrue(changes[0] > 0);
        service.removeListener(listener);
        // After removeListener, a change to song 1 must leave the count where it was.
        int heard = changes[0];
        service.playNextSong(true);
        awaitSong(1);
        assertEquals(heard, changes[0]);
    }

    /**
     * Builds a Playlist at index `position` of songPaths; each song's path also fills its last
     * constructor argument.
     */
    private static Playlist playlist(int position, String... songPaths) {
        ArrayList<PlaySong> songs = new ArrayList<>();
        for (String path : songPaths) {
            songs.add(new PlaySong(path, "", "", path));
        }
        return new Playlist(songs, position, false);
    }

    @Test
    public void playlistSkipsSongsWhoseFilesAreGone() {
        String gone = new File(app.getCacheDir(), "gone.mp3").getPath();
        // From index 1, the only earlier entry is gone, so previous wraps around to the last
        // entry, paths[1].
        assertEquals(paths[1], playlist(1, gone, paths[1]).previous().getPath());
        // From index 3, previous steps back over two missing files (indexes 2 and 1) to paths[0].
        assertEquals(paths[0], playlist(3, paths[0], gone, gone, paths[1]).previous().getPath());
        // No file in the list exists, so previous gives null instead of looping forever.
        assertNull(playlist(0, gone).previous());
        assertEquals(paths[1], playlist(0, paths[0], gone, gone, paths[1]).next().getPath());
        // From index 0, next finds index 1 gone and wraps back to paths[0].
        assertEquals(paths[0], playlist(0, paths[0], gone).next().getPath());
        assertNull(playlist(0, gone).first());
    }

    @Test
    public void trackPlaysBeforeAnySongWasChosen() throws Exception {
        // onTrack works on a fresh service that has no chosen song and no list.
        service.onTrack(paths[0]);
        await(() -> service.isPlaying());
    }

    @Test
    public void backOnPlayerScreenWithoutServiceClosesIt() {
        // Clearing the connector makes the screen find no running service.
        PlaybackConnector.instance = null;
        AudioPlayerFragmentGt screen = Robolectric.buildActivity(AudioPlayerFragmentGt.class).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notificationShowsSongAndItsButtonsActOnService() throws Exception {
        AudioPlayerFragmentGt screen = playFromList(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the big RemoteViews of notification id 1 into real views, so their text can be
        // read and their buttons clicked.
        View view = shadowOf(manager).getNotification(1).bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Song 0", ((TextView) view.findViewById(R.id.tv_noti_songname)).getText().toString());
        view.findViewById(R.id.statusbar_pause).performClick();
        idle();
        assertFalse(service.isPlaying());
        // The remaining controls are sent as broadcasts with the action strings the service reacts
        // to.
        app.sendBroadcast(new Intent("action.play.controller.play"));
        idle();
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent("action.play.controller.next"));
        awaitSong(1);
        app.sendBroadcast(new Intent("action.play.controller.pre"));
        awaitSong(0);
        app.sendBroadcast(new Intent("action.play.controller.close"));
        idle();
        // close clears the current song, cancels notification 1 and finishes the open player
        // screen.
        assertNull(service.getCurrentSong());
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchResultStreamsWithLyricsAndSeeksWithinBuffer() throws Exception {
        WebStandIn.start();
        WebStandIn.Track track = WebStandIn.catalog.get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.audioUrl()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        SearchResultAdapter adapter = new SearchResultAdapter(home);
        adapter.addSong(new SearchSong(track.title, track.artist, track.album, track.audioUrl(), "jamendo"));
        adapter.getView(0, null, new FrameLayout(home)).performClick();
        await(() -> service.isPlaying());
        AudioPlayerFragmentGt screen = Robolectric.buildActivity(AudioPlayerFragmentGt.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(track.title, screen.getActionBar().getTitle());
        TextView lyrics = screen.findViewById(R.id.text_lrc);
        await(() -> lyrics.getText().length() > 0);
        assertEquals(track.lyrics, lyrics.getText().toString());
        WebStandIn.stop();

        // Reports 50% buffered straight through the player's listener; of 90000 ms, that is 45000
        // ms.
        service.player.onBufferingUpdateListener.onBufferingUpdate(service.player.mediaPlayer, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 70000 ms lies beyond the 45000 ms buffered, so the position must stay below it.
        seek(screen, 70000);
        assertTrue(service.getCurrentPosition() < 45000);
        // 30000 ms is inside the buffer, so the seek lands there within 100 ms.
        seek(screen, 30000);
        assertEquals(30000, service.getCurrentPosition(), 100);
    }

    @Test
    public void callPausesEjectStopsAndIdleServiceStopsItselfAndReleasesPlayer() throws Exception {
        playFromList(0);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback at once, and returning to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying());
        // Ejecting the volume that holds the songs (the cache dir) stops playback.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(app.getCacheDir())));
        idle();
        assertFalse(service.isPlaying());
        // While a client is still bound, 11 idle minutes do not make the service stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Only after the last unbind do 10 idle minutes lead to stopSelf.
        controller.unbind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The player is read before destroy, so its state can be checked after it has been
        // released.
        MediaPlayer stopped = service.player.mediaPlayer;
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }
}
