/*
 * Checks MainActivityGT's home screen: each button starts its screen, share and rate send their
 * intents, the back dialog can leave the player running or stop it, and interstitial retries stop
 * after a fixed number. setUp registers a created PlaybackService's binder for bindService, so the
 * activity binds to a real service instance. The activity's retry state is static and outlives a
 * test, so it is reset before each activity is built.
 */
package org.Branelin.quiwse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.fragment.DownloadTaskFragmentGt;
import org.Branelin.quiwse.fragment.LibraryActivity;
import org.Branelin.quiwse.fragment.SearchFragmentGt;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.PlaybackService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGTTest {
    private ServiceController<PlaybackService> service;
    private MainActivityGT home;

    @Before
    public void setUp() {
        // Without this reset, retries counted in one test would carry over into
        // interstitialRetriesStopAfterFive in the next.
        MainActivityGT.retryCount = 0;
        MainActivityGT.retryPending = false;
        service = Robolectric.buildService(PlaybackService.class).create();
        // Any bindService call for this component now gets the binder of the service created
        // above, so the later stop checks can read that same instance through its shadow.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(
                        new ComponentName("org.Branelin.quiwse.activity", PlaybackService.class.getName()),
                        service.get().onBind(new Intent()));
        home = Robolectric.buildActivity(MainActivityGT.class).setup().get();
        // Idling lets the service connection be delivered before a test asserts on
        // PlaybackConnector.instance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view and returns the next intent the activity started, or null if it started
     * none.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // After binding, the connector's instance is the bound PlaybackService itself, so the
        // binding in setUp took effect.
        assertEquals(PlaybackService.class, PlaybackConnector.instance.getClass());
        assertEquals(SearchFragmentGt.class.getName(), click(R.id.imgbtn_home_search).getComponent().getClassName());
        assertEquals(DownloadTaskFragmentGt.class.getName(), click(R.id.tv_home_download).getComponent().getClassName());
        assertEquals(LibraryActivity.class.getName(), click(R.id.tv_home_library).getComponent().getClassName());
        assertEquals(AudioPlayerFragmentGt.class.getName(), click(R.id.tv_home_player).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), click(R.id.tv_home_editor).getComponent().getClassName());
    }

    @Test
    public void shareAndRateSendTheirIntents() {
        // Share goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = click(R.id.tv_home_share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
        Intent rate = click(R.id.tv_home_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
    }

    private AlertDialog pressBack() {
        // Calls onKeyDown directly with a back key-down event, then returns the newest dialog,
        // which is expected to be the exit dialog it raised.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void backDialogExitsAndLeavesThePlayer() {
        pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // The positive button only finishes the activity. The service's shadow shows that stopSelf
        // was not called.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backDialogStopAndExitStopsThePlayer() {
        pressBack().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The negative button also has the service stop itself, and the static connector is
        // cleared to null.
        assertNull(PlaybackConnector.instance);
    }

    @Test
    public void interstitialRetriesStopAfterFive() {
        // Five minutes of looper time runs every delayed retry scheduled within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(MainActivityGT.interstitialReady);
        // The first load and five retries, then the sixth run schedules nothing more.
        assertEquals(6, MainActivityGT.retryCount);
        // An idle looper after the run means no further retry is left pending, and the second
        // five-minute idle confirms the count stays at 6.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(6, MainActivityGT.retryCount);
    }
}
