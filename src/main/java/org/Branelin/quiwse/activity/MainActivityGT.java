/*
 * Serves as the home screen and prepares the ads that other screens use. onCreate gives every home
 * button the same click listener, puts a banner in AdsView, binds the playback service and starts
 * loading the interstitial. The interstitial and its ready flag are static, so other screens can
 * read the same state. A failed load posts a RetryRunnable after 5 seconds, and retryPending keeps
 * a burst of failures to one pending retry. The Back key opens an exit dialog and does not finish
 * the activity directly.
 */
package org.Branelin.quiwse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.ads.BannerAdHelper;
import org.Branelin.quiwse.player.PlaybackConnector;

/**
 * Home screen: seven buttons to the app's sections, a banner, and the shared interstitial that
 * the other screens show.
 */
public class MainActivityGT extends Activity {
    /**
     * Created by loadInterstitial on each onCreate, so it holds the most recent instance, or null
     * if creation threw.
     */
    public static InterstitialAd interstitialAd = null;
    /**
     * Set by the listener's onLoaded and cleared by onLoadFailed, so it reflects the latest load
     * result.
     */
    public static boolean interstitialReady = false;
    /**
     * Set just before a RetryRunnable is posted; while it is true, further failures post nothing
     * more.
     */
    static boolean retryPending = false;
    static int retryCount = 0;

    private final Handler handler = new Handler();

    /**
     * All of these views get the single HomeNavClickListener made in onCreate.
     */
    private static final int[] homeButtons = {R.id.imgbtn_home_search, R.id.tv_home_download,
            R.id.tv_home_library, R.id.tv_home_player, R.id.tv_home_editor, R.id.tv_home_share,
            R.id.tv_home_rate};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gt);
        HomeNavClickListener listener = new HomeNavClickListener(this);
        for (int id : homeButtons) {
            findViewById(id).setOnClickListener(listener);
        }
        View adsView = findViewById(R.id.AdsView);
        // If the banner instance cannot be created, no banner is shown and the rest of onCreate
        // still runs.
        try {
            InlineAd inlineAd = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup) adsView);
            BannerAdHelper.showBanner(inlineAd, adsView);
        } catch (MMException e) {
            e.printStackTrace();
        }
        // Every list plays through the one bound service instance.
        PlaybackConnector.bindPlayback(this);
        loadInterstitial();
    }

    private void loadInterstitial() {
        try {
            interstitialAd = InterstitialAd.createInstance("YOUR_PLACEMENT_ID");
            // The listener is attached before the first load request, so no load result can arrive
            // without a listener.
            interstitialAd.setListener(new InterstitialAd.InterstitialListener() {
                @Override
                public void onLoaded(InterstitialAd ad) {
                    interstitialReady = true;
                    runOnUiThread(new EmptyRunnable(MainActivityGT.this));
                }

                @Override
                public void onLoadFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus errorStatus) {
                    Log.i("TTT", "Interstitial load failed " + errorStatus);
                    interstitialReady = false;
                    // Two failures before the retry runs still leave only one RetryRunnable in the
                    // handler queue.
                    if (!retryPending) {
                        retryPending = true;
                        handler.postDelayed(new RetryRunnable(MainActivityGT.this), 5000);
                    }
                }
            });
            // The first load goes through the same method that retries use.
            retry();
        } catch (MMException e) {
            e.printStackTrace();
        }
    }

    /** Asks for the interstitial again; RetryRunnable calls it after a failed load. */
    void retry() {
        // The instance stays null if createInstance threw, and then nothing is requested.
        if (interstitialAd != null) {
            interstitialAd.load(this, null);
        }
    }

    void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared text is the store link built from this package's name.
        intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    void rateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true so the Back press is consumed; the dialog's two buttons go to
        // ExitDialogListener and StopServiceDialogListener.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setPositiveButton("Exit", new ExitDialogListener(this))
                    .setNegativeButton("Stop and exit", new StopServiceDialogListener(this))
                    .show();
            return true;
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
