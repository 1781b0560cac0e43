/*
 * Shows the player screen for the song PlaybackConnector.instance is playing: titles, album art,
 * lyrics, elapsed and total time, a seek bar, and play, previous and next buttons. It listens for
 * connector callbacks from onStart and for playback broadcasts through a receiver. Each song
 * change goes through updateTrackInfo, which sets the times and starts art and lyrics loads whose
 * results go into two static caches. A handler message refreshes the elapsed time and seek bar
 * every 500 ms. Pressing back may show MainActivityGT's interstitial ad.
 */
package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd.DisplayOptions;
import com.millennialmedia.MMException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.activity.MainActivityGT;
import org.Branelin.quiwse.util.AlbumArtTask;
import org.Branelin.quiwse.util.AppConstants;
import org.Branelin.quiwse.util.ArtListener;
import org.Branelin.quiwse.util.LyricsListener;
import org.Branelin.quiwse.util.LyricsTask;
import org.Branelin.quiwse.util.MediaUtils;
import org.Branelin.quiwse.ads.BannerAdHelper;
import org.Branelin.quiwse.music.api.Base64Decoder;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.PlaybackListener;
import org.Branelin.quiwse.player.PlaybackService;
import org.Branelin.quiwse.player.PlaySong;

public class AudioPlayerFragmentGt extends Activity implements View.OnClickListener, ArtListener, LyricsListener, PlaybackListener {
    /**
     * Keys have the form "artist-album". Weak references let bitmaps be reclaimed, so a hit can
     * hold null and force a reload; the cache is static, so it outlives each player screen.
     */
    private static final ConcurrentHashMap<String, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>(20);
    /**
     * Keys have the form "title-artist" and the lyrics are held strongly, so reopening a song
     * reuses them.
     */
    private static final ConcurrentHashMap<String, String> lyricsCache = new ConcurrentHashMap<String, String>(20);
    private Context context;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageView albumArtView;
    private TextView lyricsView;
    private ImageButton repeatButton;
    private ImageButton playButton;
    private ImageButton shuffleButton;
    private ImageButton prevButton;
    private ImageButton nextButton;

    private SeekBar seekBar;
    /**
     * While true, updateProgress leaves the seek bar and time alone, so the thumb is not pulled
     * away from a drag in progress.
     */
    boolean userSeeking = false;
    /**
     * Song length as the connector reports it; updateProgress draws nothing while it is 0 or less.
     */
    private long duration;
    private String songTitle;
    private String artistName;
    private String albumName;
    /**
     * Kept so that a new load can cancel the one still running for an earlier song.
     */
    private AlbumArtTask albumArtTask = null;
    private LyricsTask lyricsTask = null;
    private ProgressBar progressBar;

    /**
     * notification is set true so that onCreate reads the song, artist and album extras, and
     * online is set false.
     */
    public static Intent createIntent(Context context, String url, String song, String artist, String album) {
        Intent intent = new Intent(context, AudioPlayerFragmentGt.class);
        intent.putExtra("url", url);
        intent.putExtra("song", song);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("notification", true);
        intent.putExtra("online", false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.fragment_audio_player);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The song fields come from the extras only when the notification flag is set;
                // otherwise they stay null until updateTrackInfo fills them.
                if (bundle.getBoolean("notification", false)) {
                    songTitle = bundle.getString("song");
                    artistName = bundle.getString("artist");
                    albumName = bundle.getString("album");
                }
            }
        }
        // Views must be found before setListeners attaches handlers to them.
        initViews();
        setListeners();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Without a connector, the screen gets no listener callbacks and only sees the broadcasts.
        if (PlaybackConnector.instance != null) {
            PlaybackConnector.instance.addListener(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaybackService.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(PlaybackService.ACTION_PLAY_STATE_REFRESH);
        filter.addAction(PlaybackService.ACTION_PLAYBACK_COMPLETE);
        filter.addAction("action.play.controller.close");

        // The receiver stays registered until onDestroy, not onStop.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PlaybackConnector.instance != null) {
            // When isOnline() is true and playback is paused but not stopped, the spinner shows
            // until onPlaybackStarted hides it.
            if (PlaybackConnector.instance.isOnline() && !PlaybackConnector.instance.isPlaying() && PlaybackConnector.instance.isNotStopped()) {
                setProgressVisible(true);
            }
            // A null current song only refreshes the play button; otherwise the titles, times, art
            // and lyrics are filled in.
            updateTrackInfo(PlaybackConnector.instance.getCurrentSong());
            scheduleProgressUpdate();
        }
        updatePlayButton();
    }

    /**
     * INVISIBLE keeps the spinner's space in the layout while it is hidden.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    private void initViews() {
        View mAdsView = findViewById(R.id.AdsView);
        try {
            // A failed banner is only printed, so the player views below are still found.
            InlineAd inlineAd = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup)mAdsView);
            BannerAdHelper.showBanner(inlineAd, mAdsView);
        } catch (MMException e) {
            e.printStackTrace();
        }

        totalTimeView = (TextView) findViewById(R.id.audio_player_total_time);
        currentTimeView = (TextView) findViewById(R.id.audio_player_current_time);
        albumArtView = (ImageView) findViewById(R.id.image_album_art);
        lyricsView = (TextView) findViewById(R.id.text_lrc);
        repeatButton = (ImageButton) findViewById(R.id.audio_player_repeat);
        prevButton = (ImageButton) findViewById(R.id.audio_player_prev);
        playButton = (ImageButton) findViewById(R.id.audio_player_play);
        nextButton = (ImageButton) findViewById(R.id.audio_player_next);
        shuffleButton = (ImageButton) findViewById(R.id.audio_player_shuffle);

        // The seek bar uses the platform id android.R.id.progress in the layout.
        seekBar = (SeekBar) findViewById(android.R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.pro_refresh);
    }

    private void setListeners() {
        repeatButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home finishes the screen, and other items fall back to the base implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the refresh loop while the screen is hidden; onResume queues it again.
        handler.removeMessages(MSG_REFRESH_PROGRESS);
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration and the addListener call made in onStart.
        unregisterReceiver(receiver);
        if (PlaybackConnector.instance != null) {
            PlaybackConnector.instance.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the previous, play and next buttons act here.
        switch (v.getId()) {
            case R.id.audio_player_prev:
                playPrevious();
                break;
            case R.id.audio_player_play:
                togglePlayPause();
                break;
            case R.id.audio_player_next:
                playNext();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onSongCompleted() {
    }

    @Override
    public void onPlayStateChanged() {
        updatePlayButton();
    }

    @Override
    public void onPlaybackStarted() {
        // For online songs, the spinner shown on a song change or on resume is hidden once
        // playback starts.
        if (PlaybackConnector.instance != null) {
            if (PlaybackConnector.instance.isOnline()) {
                setProgressVisible(false);
            }
        }

        if (PlaybackConnector.instance != null) {
            // Re-enables the play button and restarts the progress refresh loop.
            playButton.setEnabled(true);
            scheduleProgressUpdate();
        }
    }

    /**
     * When the track is non-null, PlaybackConnector.instance must be non-null, because the
     * duration is read from it without a check.
     */
    void updateTrackInfo(PlaySong currentTrack) {
        if (currentTrack == null) {
            updatePlayButton();
        } else {
            if (getActionBar() != null) {
                getActionBar().setTitle(currentTrack.getTitle());
                getActionBar().setSubtitle(currentTrack.getArtist());
            }
            duration = PlaybackConnector.instance.getDuration();

            // The duration is divided by 1000 before formatting, so 215000 is passed on as 215.
            totalTimeView.setText(MediaUtils.formatDuration(context, duration / 1000));

            // The seek bar max uses the same units as duration, so positions map straight onto it.
            seekBar.setMax((int) duration);

            setTrackInfo(currentTrack.getTitle(), currentTrack.getArtist(), currentTrack.getAlbum());
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onSongChanged(PlaySong playSong, boolean isOnline) {
        updateTrackInfo(playSong);

        // Online songs show the spinner until onPlaybackStarted hides it.
        if (isOnline) {
            setProgressVisible(true);
        }

        // The bar is reset and any queued refresh dropped, so the old song's position is not
        // drawn; onPlaybackStarted schedules the refresh again.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        handler.removeMessages(MSG_REFRESH_PROGRESS);
    }

    /**
     * Playing pauses and anything else starts, and the icon is refreshed at once instead of
     * waiting for a callback.
     */
    private void togglePlayPause() {
        if (PlaybackConnector.instance != null) {
            if (PlaybackConnector.instance.isPlaying()) {
                PlaybackConnector.instance.pausePlayback();
            } else {
                PlaybackConnector.instance.startPlayback();
            }
        }
        updatePlayButton();
    }

    /**
     * Shows pause only while playing, and play otherwise, including when there is no connector.
     */
    private void updatePlayButton() {
        if (PlaybackConnector.instance != null && PlaybackConnector.instance.isPlaying()) {
            playButton.setImageResource(R.drawable.apollo_holo_light_pause);
        } else {
            playButton.setImageResource(R.drawable.apollo_holo_light_play);
        }
    }

    /**
     * Passes the seek bar value on unchanged, in the same units as duration.
     */
    void seekTo(int progress) {
        if (PlaybackConnector.instance != null) {
            PlaybackConnector.instance.seekTo(progress);
        }
    }

    private void playPrevious() {
        // Same spinner condition as onResume: online, not playing, yet not stopped.
        if (PlaybackConnector.instance != null && PlaybackConnector.instance.isOnline() && !PlaybackConnector.instance.isPlaying() && PlaybackConnector.instance.isNotStopped()) {
            setProgressVisible(true);
        }

        // A skip is requested only when there is a current song.
        if (PlaybackConnector.instance != null && PlaybackConnector.instance.getCurrentSong() != null) {
            PlaybackConnector.instance.playPreviousSong();
        }
    }

    private void playNext() {
        if (PlaybackConnector.instance != null && PlaybackConnector.instance.isOnline() && !PlaybackConnector.instance.isPlaying() && PlaybackConnector.instance.isNotStopped()) {
            setProgressVisible(true);
        }

        if (PlaybackConnector.instance != null && PlaybackConnector.instance.getCurrentSong() != null) {
            PlaybackConnector.instance.playNextSong(false);
        }
    }

    /**
     * Code for the progress refresh message; scheduleProgressUpdate sends it, and onStop and
     * onSongChanged remove it.
     */
    static final int MSG_REFRESH_PROGRESS = 1;
    /**
     * These helpers are built during field initialisation with this activity, and the Handler
     * binds to the looper of the thread creating the activity.
     */
    private final BroadcastReceiver receiver = new AudioPlayerReceiver(this);
    private final SeekBar.OnSeekBarChangeListener seekListener = new AudioSeekListener(this);
    private final Handler.Callback handlerCallback = new AudioPlayerHandler(this);
    private final Handler handler = new Handler(handlerCallback);

    final void updateProgress() {
        // Nothing is read or drawn while the user is seeking or there is no connector.
        if (PlaybackConnector.instance != null && !userSeeking) {
            long position = PlaybackConnector.instance.getCurrentPosition();

            if (PlaybackConnector.instance.isPlaying()) {
                currentTimeView.setVisibility(View.VISIBLE);
            }

            // With no known duration, only the time view's visibility can change.
            if (duration > 0) {
                currentTimeView.setText(MediaUtils.formatDuration(context, position/1000));
                seekBar.setProgress((int) position);
                // getProgress is scaled as a percentage of duration for the secondary bar; for
                // example, 40 with a duration of 200000 gives 80000.
                long secondaryProgress = PlaybackConnector.instance.getProgress() * duration / 100;
                seekBar.setSecondaryProgress((int) secondaryProgress);
            }
        }
    }

    /**
     * Clearing queued refreshes before sending keeps at most one pending, and it fires after 500
     * ms.
     */
    final void scheduleProgressUpdate() {
        Message msg = handler.obtainMessage(MSG_REFRESH_PROGRESS);
        handler.removeMessages(MSG_REFRESH_PROGRESS);
        handler.sendMessageDelayed(msg, 500);
    }

    private void setTrackInfo(String name, String artist, String album) {
        // store current name, artist and album values
        this.songTitle = name;
        // The fields are stored first, because onArtLoaded and onLyricsLoaded build their cache
        // keys from them.
        this.artistName = artist;
        this.albumName = album;

        // load album artwork
        loadAlbumArt(artistName, albumName);

        // load lyrics
        loadLyrics(songTitle, artistName);
    }

    private void loadAlbumArt(String artist, String album) {
        // check cache
        WeakReference<Bitmap> artRef = bitmapCache.get(artist + "-" + album);
        // The key joins artist and album with "-", so "A" and "B" give "A-B", and a null part
        // appears as "null".
        if (artRef != null) {
            Bitmap value = artRef.get();
            // A cleared weak reference falls through to a fresh load.
            if (value != null) {
                albumArtView.setImageBitmap(value);
                return;
            }
        }

        // The earlier task is cancelled so that only the newest song's art is still loading.
        if (albumArtTask != null) {
            albumArtTask.cancel(true);
        }

        albumArtTask = new AlbumArtTask(this);
        // Each load runs on a newly created cached thread pool, with the artist and album as
        // parameters.
        albumArtTask.executeOnExecutor(Executors.newCachedThreadPool(), artist, album);
    }

    private void loadLyrics(String trackName, String artist) {
        // check cache
        String value = lyricsCache.get(trackName + "-" + artist);
        // A cached hit sets the text directly and starts no task.
        if (value != null) {
            lyricsView.setText(value);
            return;
        }

        if (lyricsTask != null) {
            lyricsTask.cancel(true);
        }

        // load lyrics
        String encodedTrack = null;
        try {
            // The title and artist are URL-encoded as UTF-8, and a null name stays null.
            encodedTrack = trackName != null ? URLEncoder.encode(trackName, "utf-8") : null;
        } catch (UnsupportedEncodingException ignored) {
        }

        String encodedArtist = null;
        try {
            encodedArtist = artist != null ? URLEncoder.encode(artist, "utf-8") : null;
        } catch (UnsupportedEncodingException ignored) {
        }

        lyricsTask = new LyricsTask(this);
        // The request is the decoded base string followed by the encoded title, "%20", and the
        // encoded artist.
        lyricsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Base64Decoder.decode("aHR0cDovL211c2ljLmJhaWR1LmNvbS9zZWFyY2gvbHJjP2tleT0=")+ encodedTrack + "%20" + encodedArtist);
    }

    /**
     * Clears the album artwork
     */
    @Override
    public void onArtLoadStarted() {
        // Clearing first keeps the previous song's art from showing while the new art loads.
        albumArtView.setImageBitmap(null);
    }

    /**
     * Artwork loaded
     */
    @Override
    public void onArtLoaded(Bitmap bmp) {
        // The key is built from the current artistName and albumName fields, in the same format
        // loadAlbumArt looks up.
        bitmapCache.put(artistName + "-" + albumName, new WeakReference<Bitmap>(bmp));
        albumArtView.setImageBitmap(bmp);
    }

    /**
     * Clears the lyrics
     */
    @Override
    public void onLoadStarted() {
        // The old song's lyrics are blanked as soon as a new load starts.
        lyricsView.setText("");
    }

    /**
     * Lyrics loaded
     */
    @Override
    public void onLyricsLoaded(String lyrics) {
        // A null result caches nothing and leaves the view as onLoadStarted cleared it.
        if (lyrics != null) {
            lyricsCache.put(songTitle + "-" + artistName, lyrics);
            lyricsView.setText(lyrics);
        }
    }
    @Override
    public void onBackPressed() {
        // super runs first, so the ad is shown as this screen is leaving.
        super.onBackPressed();
        // show the interstitial ad once when leaving the player
        AppConstants.playerBackCount++;
        // The ad check runs only for online playback.
        if ( PlaybackConnector.instance != null && PlaybackConnector.instance.isOnline() && AppConstants.playerBackCount >= 1) {
            // The ad shows only when MainActivityGT has one ready and playerAdShown is false.
            // Showing it sets that flag, so later back presses skip the ad.
            if (MainActivityGT.interstitialAd != null && MainActivityGT.interstitialReady && (!AppConstants.playerAdShown)) {
                DisplayOptions options = new DisplayOptions();
                options.setImmersive(true);
                try {
                    MainActivityGT.interstitialAd.show(this, options);
                    AppConstants.playerAdShown = true;
                } catch (MMException e) {
                    // A failed show leaves playerAdShown false, so a later back press can try
                    // again.
                    Log.i("TTT", "Unable to show interstitial ad content, exception occurred");
                    e.printStackTrace();
                }
            } else {
                Log.i("TTT", "Unable to show interstitial ad content, InterstitialAd instance is null.");
            }
        } else {
            AppConstants.playerBackCount++;
        }
    }
}
