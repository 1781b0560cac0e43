/*
 * Music service that owns one BasePlayer, a Playlist and a Navigator that picks songs from it, and
 * relays player events to UI listeners and a media notification. setPlaylist, playNextSong and
 * playPreviousSong choose currentSong and load it through playSongFile. Once the player is
 * prepared, onStartRequested calls startPlayback, which for online songs consults playRequested
 * and closedByUser. Notification buttons come back as broadcasts to ControllerReceiver. A handler
 * message delayed ten minutes stops the service when it is idle; binding and new start commands
 * cancel or rearm it.
 */
package org.Branelin.quiwse.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.io.File;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.player.navigation.Navigator;
import org.Branelin.quiwse.player.navigation.strategy.LoopingNavigator;
import org.Branelin.quiwse.player.navigation.strategy.RandomNavigator;
import org.Branelin.quiwse.player.navigation.strategy.SequentialNavigator;
import org.Branelin.quiwse.search.TrackCallback;

public class PlaybackService extends Service implements TrackCallback, PlaybackCallback {

    private static final String TAG = PlaybackService.class.getSimpleName();

    /* Broadcast Tags */
    public static final String ACTION_PLAYBACK_COMPLETE = TAG + "playbackcomplete";
    /**
     * Each action string is the class's simple name followed by a suffix, e.g.
     * "PlaybackServiceplaystatechanged".
     */
    public static final String ACTION_PLAY_STATE_CHANGED = TAG + "playstatechanged";
    public static final String ACTION_PLAY_STATE_REFRESH = TAG + "playstaterefresh";

    /* Service States */
    boolean bound = false;
    /**
     * Set by PhoneCallListener while a call interrupts playback; it also keeps the idle timeout
     * from stopping the service.
     */
    boolean pausedByCall = false;
    PlaybackListenerList listeners;
    /**
     * True after the user pauses or closes; isNotStopped reports the inverse, and setPlaylist
     * resets it.
     */
    boolean stopped = false;
    /**
     * Marks the current material as streamed. It switches getProgress to buffer percent, makes
     * stopPlayer do nothing, skips setPlaylist's missing-file check and turns on the closedByUser
     * handling.
     */
    boolean online;

    /* Player */
    BasePlayer player;

    private Playlist playlist;
    private Navigator engine;
    /**
     * Song the navigator last produced; the notification and listeners read it, and the close
     * action clears it.
     */
    PlaySong currentSong;
    /**
     * Expanded notification layout, rebuilt on each showNotification from Jelly Bean on;
     * loadAlbumArt writes the album image into it.
     */
    private RemoteViews bigNotificationView = null;
    /**
     * Set by the notification close button. startPlayback reads it when online and playRequested
     * are both true.
     */
    boolean closedByUser = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Removing all messages cancels the pending idle timeout while a client is bound.
        handler.removeCallbacksAndMessages(null);
        bound = true;
        return binder;
    }

    /*
    * 종료되지 않은 서비스는 다시 재시작 된다. 클라이언트가 Binding 될 경우, 다시 서비스에 접속할 때 해당 메소드가 호출된다.
    * */
    @Override
    public void onRebind(Intent intent) {
        handler.removeCallbacksAndMessages(null);
        super.onRebind(intent);
        bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The last client left: the idle check runs again, and true brings a returning client to
        // onRebind.
        bound = false;
        // 10 * 60 * 1000 = 600000 ms, ten minutes before IdleTimeoutCallback checks whether to
        // stop.
        handler.sendMessageDelayed(handler.obtainMessage(), 10 * 60 * 1000);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerMediaReceiver();
        registerControllerReceiver();
        // listeners must exist before the player is given this service as its callback, because
        // every callback forwards to them.
        listeners = new PlaybackListenerList(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        player = new DefaultPlayer(this);
        player.setListener(this);

        // Arms the idle timeout even if nobody binds, so a started but unused service ends after
        // ten minutes.
        handler.sendMessageDelayed(handler.obtainMessage(), 10 * 60 * 1000);

        createEngine();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        // A null intent arrives when the system restarts the service after killing it; any
        // leftover notification is removed.
        if (intent == null) {
            cancelNotification();
            result = START_REDELIVER_INTENT; // 강제종료시 서비스 복구 + 가장 최근 intent가 유지됨.
        } else {
            // Each start command restarts the ten-minute idle countdown.
            handler.removeCallbacksAndMessages(null);
            handler.sendMessageDelayed(handler.obtainMessage(), 10 * 60 * 1000);
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    /*
    * 더 이상 사용하지 않는 소모된 정보들을 처리하는 등 서비스가 종료될 때 자원을 해제한다.
    * */
    @Override
    public void onDestroy() {
        // The callback is detached first, so the stop inside release does not call back into
        // showNotification and the listeners during shutdown.
        if (player != null) {
            player.setListener(null);
            player.release();
        }
        player = null;
        cancelNotification();
        handler.removeCallbacksAndMessages(null);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterMediaReceiver();
        unregisterControllerReceiver();
        // releaseListeners sets listeners to null, so no listener notification may run after this
        // point.
        releaseListeners();
        super.onDestroy();
    }

    /*
    * 외부 저장매체 관련 시스템 이벤트들을 서비스에서 수신하도록 설정한다.
    * */
    private BroadcastReceiver mediaReceiver = null;
    private BroadcastReceiver controllerReceiver = null;

    private void registerMediaReceiver() {
        if (mediaReceiver == null) {
            mediaReceiver = new MediaMountReceiver(this);
            IntentFilter filter = new IntentFilter();
            // 저장매체가 미디어로 사용되지 않도록 언마운트 되는 것을 리시빙한다.
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // 유저가 미디어로 사용하기 위해 저장매체를 마운트할 때 리시빙한다.
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media eject and mount broadcasts carry a file: URI, and an IntentFilter with no data
            // scheme would not match them.
            filter.addDataScheme("file");
            registerReceiver(mediaReceiver, filter);
        }
    }

    private void unregisterMediaReceiver() {
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    private void registerControllerReceiver() {
        if (controllerReceiver == null) {
            controllerReceiver = new ControllerReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.play.controller.play");
        intentFilter.addAction("action.play.controller.pause");
        intentFilter.addAction("action.play.controller.close");
        intentFilter.addAction("action.play.controller.pre");
        intentFilter.addAction("action.play.controller.next");
        registerReceiver(controllerReceiver, intentFilter);
    }

    private void unregisterControllerReceiver() {
        if (controllerReceiver != null) {
            unregisterReceiver(controllerReceiver);
            controllerReceiver = null;
        }
    }

    /**
     * Does nothing while online is true.
     */
    public final void stopPlayer() {
        if (!online) {
            player.stop();
            listeners.notifyPlaybackStopped();
        }
        return;
    }

    /**
     * Set once a prepared track asks to start. startPlayback checks it together with online.
     */
    boolean playRequested = false;

    @Override
    public void onStartRequested() {
        // playRequested is set before startPlayback, so the online branch there sees a requested
        // start.
        playRequested = true;
        startPlayback();
        listeners.notifyPlaybackStarted();
    }

    private final IBinder binder = new PlaybackBinder(this);

    /* ==================================================================================
     *
     * 알림 표시줄 안에 Controller 가 포함된 알림 객체를 띄운다.
     * */
    @SuppressWarnings("deprecation")
    public void showNotification() {
        // Nothing is posted without a current song. The notification is rebuilt from scratch under
        // id 1, the id cancelNotification removes, so each call replaces the previous one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (currentSong != null) {
            Intent songIntent = AudioPlayerFragmentGt.createIntent(this, currentSong.getPath(), currentSong.getTitle(), currentSong.getArtist(), currentSong.getAlbum());
            // FLAG_CANCEL_CURRENT drops the earlier PendingIntent with request code 0, so a tap
            // opens the new song's extras instead of the old ones.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, songIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setTicker("start play");
            builder.setSmallIcon(R.drawable.noti_default_small);
            builder.setAutoCancel(false);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setOngoing(false);

            Notification notification = builder.build();
            // Assigning flags replaces whatever flags the builder set with FLAG_NO_CLEAR alone, so
            // clearing all notifications leaves this one.
            notification.flags = Notification.FLAG_NO_CLEAR;

            notification.icon = R.drawable.stat_notify_musicplayer;
            RemoteViews views = notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_view);

            // bigContentView exists from API 16 (Jelly Bean), so the expanded layout is built and
            // filled only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bigNotificationView = new RemoteViews(getPackageName(), R.layout.expandnotifyview);
                notification.bigContentView = bigNotificationView;
            }

            fillCompactNotification(views);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fillExpandedNotification(bigNotificationView);
            }

            NotificationManagerCompat.from(this).notify(1, notification);
        }
    }

    /**
     * The compact layout gets title, artist, play/pause and next, but no previous or close
     * buttons.
     */
    private void fillCompactNotification(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.tv_noti_songname, currentSong.getTitle());
        remoteViews.setTextViewText(R.id.tv_noti_artist, currentSong.getArtist());

        Intent playPauseIntent = new Intent();
        // The single button carries the action opposite to the current state: pause while playing,
        // play otherwise.
        if (isPlaying()) {
            remoteViews.setImageViewResource(R.id.statusbar_pause, android.R.drawable.ic_media_pause);
            playPauseIntent.setAction("action.play.controller.pause");
        } else {
            remoteViews.setImageViewResource(R.id.statusbar_pause, android.R.drawable.ic_media_play);
            playPauseIntent.setAction("action.play.controller.play");
        }
        // Request codes 0 to 3 keep play/pause, close, next and previous as distinct
        // PendingIntents; FLAG_ONE_SHOT lets each be sent once, and the next showNotification
        // builds fresh ones.
        PendingIntent playPausePending = PendingIntent.getBroadcast(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews.setOnClickPendingIntent(R.id.statusbar_pause, playPausePending);

        Intent nextIntent = new Intent();

        nextIntent.setAction("action.play.controller.next");
        PendingIntent nextPending = PendingIntent.getBroadcast(getApplicationContext(), 2, nextIntent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews.setOnClickPendingIntent(R.id.statusbar_next, nextPending);
    }

    private void fillExpandedNotification(RemoteViews remoteViews) {

        remoteViews.setTextViewText(R.id.tv_noti_songname, currentSong.getTitle());
        remoteViews.setTextViewText(R.id.tv_noti_artist, currentSong.getArtist());

        // loadAlbumArt writes into bigNotificationView, the same object passed in here.
        loadAlbumArt();

        Intent playPauseIntent = new Intent();
        Intent closeIntent = new Intent("action.play.controller.close");

        if (isPlaying()) {
            remoteViews.setImageViewResource(R.id.statusbar_pause, android.R.drawable.ic_media_pause);
            playPauseIntent.setAction("action.play.controller.pause");
        } else {
            remoteViews.setImageViewResource(R.id.statusbar_pause, android.R.drawable.ic_media_play);
            playPauseIntent.setAction("action.play.controller.play");
        }
        PendingIntent playPausePending = PendingIntent.getBroadcast(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews.setOnClickPendingIntent(R.id.statusbar_pause, playPausePending);

        PendingIntent closePending = PendingIntent.getBroadcast(getApplicationContext(), 1, closeIntent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews.setOnClickPendingIntent(R.id.img_noti_clear, closePending);//닫기아이콘


        Intent nextIntent = new Intent();

        nextIntent.setAction("action.play.controller.next");
        PendingIntent nextPending = PendingIntent.getBroadcast(getApplicationContext(), 2, nextIntent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews.setOnClickPendingIntent(R.id.statusbar_next, nextPending);

        Intent previousIntent = new Intent();

        previousIntent.setAction("action.play.controller.pre");
        PendingIntent previousPending = PendingIntent.getBroadcast(getApplicationContext(), 3, previousIntent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews.setOnClickPendingIntent(R.id.statusbar_pre, previousPending);

        // Each expanded redraw also announces ACTION_PLAY_STATE_CHANGED to broadcast receivers.
        sendPlayStateBroadcast();
    }

    private void loadAlbumArt() {

        if (currentSong.getAlbumArt() != null) {
            bigNotificationView.setImageViewBitmap(R.id.img_icon, scaleBitmap(currentSong.getAlbumArt()));
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.noti_default);
            bitmap = bitmap.copy(bitmap.getConfig(), false);
            bigNotificationView.setImageViewBitmap(R.id.img_icon, scaleBitmap(bitmap));

        }
    }

    /**
     * Id 1 matches the id showNotification posts under.
     */
    final void cancelNotification() {
        NotificationManagerCompat.from(this).cancel(1);
    }

    private void sendPlayStateBroadcast() {
        sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
    }

    /**
     * Scales to exactly 108 by 108 pixels, ignoring aspect ratio; e.g. a 216 by 432 image gets
     * factors 0.5 and 0.25.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = 108;// 뷰 사이즈

        float scaleWidth = ((float) size) / width;
        float scaleHeight = ((float) size) / height;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    @Override
    public void onSongEnded() {
        // Listeners hear about completion before the navigator moves on; false marks the advance
        // as automatic rather than user-driven.
        listeners.notifySongCompleted();
        playNextSong(false);
    }

    @Override
    public void onError() {
        listeners.notifyPlayStateChanged();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
         showNotification();
         listeners.notifyPlayStateChanged();
    }

    @Override
    public void onSongChanged() {
        listeners.notifySongChanged();
    }

    @Override
    public void onSongLoading(String songPath) {
        // Listeners get a stop notice only when the path being loaded is the song already current.
        boolean isCurrentSong = currentSong != null && currentSong.path.equals(songPath);
        if (isCurrentSong) {
            listeners.notifyPlaybackStopped();
        }
    }

    private void playSongFile(String path) {
        player.stop();
        if (player != null) {
            if (!isOnline()) {
                // A local path is loaded without touching closedByUser or playRequested.
                player.playFile(path);
            } else {
                // For an online song, the close and request flags are reset before loading, so the
                // next prepare starts playback again.
                closedByUser = false;
                playRequested = false;
                player.playFile(path);
            }
        }
    }

    private void createEngine() {
        switch (1) {
            case 1:
                engine = new SequentialNavigator();
                break;
            case 2:
                engine = new LoopingNavigator();
                break;
            case 3:
                engine = new RandomNavigator();
                break;
            default:
                engine = new SequentialNavigator();
                break;
        }
        // playlist is still null when this runs from onCreate, so the engine stays empty until
        // setPlaylist.
        if (playlist != null) {
            engine.setPlaylist(playlist);
        }
    }

    public void setPlaylist(Playlist playlist) {
        stopped = false;

        try {
            // Choosing the song already loaded does not reload it; playback resumes if paused. An
            // empty playlist makes currentSong throw IllegalAccessException, which ends the call
            // with only stopped changed.
            if (currentSong != null && currentSong.path != null && playlist != null && playlist.currentSong().getPath().equals(currentSong.path)) {
                if (!player.isPlaying()) {
                    player.start();
                }
                return;
            }
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            return; //Playlist가 비어있는 경우..
        }

        this.playlist = playlist;
        engine.setPlaylist(this.playlist);
        try {
            // If current throws, the new playlist stays assigned but nothing is loaded.
            currentSong = engine.current();
            boolean exists = new File(currentSong.path).exists();
            // For a local song, a missing file skips to the next song instead of being played.
            if (!exists && !online) {
                playNextSong(true);
                return;
            }
            playSongFile(currentSong.path);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    public void startPlayback() {
        if (player != null) {
            // For an online song after a start request, the close button decides: start unless the
            // user closed, otherwise stop.
            if (online && playRequested) {
                if (!closedByUser) {
                    player.start();
                } else {
                    player.stop();
                }
            } else {
                player.start();
            }
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
            // stopped marks a user pause; isNotStopped then reports false until setPlaylist clears
            // it.
            stopped = true;
        }
    }

    final void pausePlayer() {
        if (player != null) {
            // player.stop resets the MediaPlayer and clears prepared, so start has no effect until
            // a new prepare completes.
            player.stop();
        }
    }

    public void onSongDeleted(String path) {
        if (!online && isPlaying()) {
            engine.indexOf(path);
        }
    }

    /*
    *다음곡 재생
    * */

    public synchronized void playNextSong(final boolean fromUserAction) {
        // Synchronized with playPreviousSong so two skips cannot interleave. With an empty
        // navigator nothing happens. A null from next keeps the previous currentSong, which is
        // loaded again; any exception ends the call quietly.
        if (engine.hasItems()) {
            try {
                PlaySong song = engine.next(fromUserAction);
                if (song != null) {
                    currentSong = song;
                }
                if (currentSong != null) {
                    playSongFile(currentSong.path);
                }
            } catch (Exception ex) {
                return;
            }
        }
    }

    /*
    * 이전곡 재생
    * */
    public synchronized void playPreviousSong() {
        if (engine.hasItems()) {
            try {
                // Unlike playNextSong, a null from previous replaces currentSong, and then nothing
                // is loaded.
                currentSong = engine.previous(true);
                if (currentSong != null) {
                    playSongFile(currentSong.path);
                }
            } catch (Exception ex) {
                return;
            }
        }
    }

    public void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    public long getCurrentPosition() {
        return player != null ? player.getPosition() : 0L;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0L;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isNotStopped() {
        return !stopped;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getProgress() {
        // While online, returns the buffer percentage (0–100). Otherwise a local file is all there:
        // 100.
        return player != null ? online ? player.getBufferPercent() : 100 : 0;
    }

    public PlaySong getCurrentSong() {
        return currentSong;
    }

    public final void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    private void releaseListeners() {
        listeners.clear();
        listeners = null;
    }

    /*
    * ms 타임 내에 정해진 동작이 없는 경우 Service 를 종료한다.
    * */
    private final PhoneStateListener phoneStateListener = new PhoneCallListener(this);

    private final Handler.Callback handlerCallback = new IdleTimeoutCallback(this);

    /**
     * Built when the service object is constructed, on that thread's looper; every idle-timeout
     * message goes through it to IdleTimeoutCallback.
     */
    private final Handler handler = new Handler(handlerCallback);

    @Override
    public void onTrack(String... track) {
        // Plays the first path straight through the player, without changing currentSong or the
        // playlist.
        player.playFile(track[0]);
    }
}
