package org.Branelin.quiwse.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.MatrixCursor;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.activity.MainActivityGT;
import org.Branelin.quiwse.adapter.LocalSongsAdapter;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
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
    private final String[] paths = new String[3];
    private ServiceController<PlaybackService> controller;
    private PlaybackService service;
    private MainActivityGT home;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < paths.length; i++) {
            File file = new File(app.getCacheDir(), "song" + i + ".mp3");
            file.createNewFile();
            paths[i] = file.getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(90000, 0));
        }
        controller = Robolectric.buildService(PlaybackService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), new PlaybackBinder(service));
        home = Robolectric.buildActivity(MainActivityGT.class).setup().get();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1).bind();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
        idle();
    }

    private AudioPlayerFragmentGt playFromList(int row) throws InterruptedException {
        String[] columns = {"_id", "title", "artist", "album", "duration", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < paths.length; i++) {
            cursor.addRow(new Object[]{i, "Song " + i, "Artist " + i, "Album", 90000, paths[i]});
        }
        LocalSongsAdapter adapter = new LocalSongsAdapter(home, R.layout.songs_row, cursor, columns, new int[0], 0, null);
        adapter.getView(row, null, new FrameLayout(home)).performClick();
        await(() -> service.isPlaying());
        return Robolectric.buildActivity(AudioPlayerFragmentGt.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void playFromListShowsSongOnPlayerScreen() throws Exception {
        assertEquals(service, PlaybackConnector.instance);
        AudioPlayerFragmentGt screen = playFromList(1);
        assertEquals("Song 1", screen.getActionBar().getTitle());
        assertEquals("Artist 1", screen.getActionBar().getSubtitle());
        assertEquals("1:30", ((TextView) screen.findViewById(R.id.audio_player_total_time)).getText().toString());
    }
}
