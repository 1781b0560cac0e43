/*
 * Wraps one MediaPlayer behind a prepared flag and reports to a single PlaybackCallback. playFile
 * hands loading to a background thread running PrepareTask, which resets the player, attaches the
 * listeners and prepares. When preparation succeeds, PreparedListener sets prepared and asks the
 * callback to start; when it fails, a message to handler lets ResetHandlerCallback clear the flag.
 * start, pause, stop, position, duration and buffer percent act only while prepared, so calls made
 * before then are ignored or return 0. ErrorListener may swap in a fresh MediaPlayer through
 * createMediaPlayer.
 */
package org.Branelin.quiwse.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

abstract class BasePlayer {

    MediaPlayer mediaPlayer;
    final Context context;
    PlaybackCallback listener;
    int bufferPercent = 0;
    boolean prepared = false;

    /**
     * The four listeners are built once and reattached by every PrepareTask, so a MediaPlayer
     * replaced by ErrorListener gets them again on its next load.
     */
    final MediaPlayer.OnPreparedListener onPreparedListener = new PreparedListener(this);

    final MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new BufferingListener(this);

    final MediaPlayer.OnCompletionListener onCompletionListener = new CompletionListener(this);

    final MediaPlayer.OnErrorListener onErrorListener = new ErrorListener(this);

    private Thread prepareThread = null;

    protected abstract MediaPlayer createMediaPlayer();

    BasePlayer(Context context) {
        this.context = context;
        // createMediaPlayer runs from this constructor, before a subclass's own field
        // initializers, so an override must not rely on subclass fields.
        this.mediaPlayer = this.createMediaPlayer();
    }

    /**
     * Plays music file.
     *
     */

    public void playFile(final String songPath) {
        synchronized(this) {
            try {
                if ( listener != null ) {
                    listener.onSongLoading(songPath);
                }
                if (listener != null) {
                    listener.onSongChanged();
                }
                // An earlier prepare thread that is still alive is interrupted and forgotten
                // before the new one starts; both tasks work on the same mediaPlayer.
                if (prepareThread != null && prepareThread.isAlive()) {
                    prepareThread.interrupt();
                    prepareThread = null;
                }
                prepareThread = new Thread(new PrepareTask(this, songPath));
                prepareThread.start();
            } catch (Exception ex) {
                prepared = false;
                return;
            }
        }
    }

    /*
    * Start Playing
    * */

    public void start() {
        if (prepared) {
            this.mediaPlayer.start();
            if (listener != null) {
                listener.onPlayStateChanged(true);
            }
        }
    }

    public void stop() {
        if (prepared) {
            this.mediaPlayer.stop();
            // reset returns the MediaPlayer to idle, and prepared drops to false so start and
            // pause do nothing until the next prepare completes.
            this.mediaPlayer.reset();
            if (listener != null) {
                listener.onPlayStateChanged(false);
            }
            prepared = false;
        }
    }

    public void release() {
        // stop() runs only when prepared; release() always runs after it.
        if ( prepared ) {
            stop();
        }
        this.mediaPlayer.release();
    }

    /*
    * Pause Playing
    * */

    public void pause() {
        if (prepared) {
            this.mediaPlayer.pause();
            if (listener != null) {
                listener.onPlayStateChanged(false);
            }
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if ( prepared ) {
            try {
                // Exceptions from MediaPlayer, such as an illegal-state error, are swallowed and
                // the result stays false.
                isPlaying = this.mediaPlayer.isPlaying();
            } catch (Exception ex) {
            }
        }
        return isPlaying;
    }

    public void seekTo(long playPos) {
        // The long position is narrowed to the int milliseconds MediaPlayer takes; this method
        // does not check prepared.
        this.mediaPlayer.seekTo((int) playPos);
    }

    public long getPosition() { return prepared ? this.mediaPlayer.getCurrentPosition() : 0L; }

    public int getBufferPercent() { return !prepared ? 0 : bufferPercent; }

    public long getDuration() {
        return prepared ? this.mediaPlayer.getDuration() : 0L;
    }

    public void setListener(PlaybackCallback playbackCallback) {
        this.listener = playbackCallback;
    }

    /**
     * A Handler built without a Looper uses the constructing thread's looper, so
     * ResetHandlerCallback runs there and not on the prepare thread.
     */
    final Handler handler = new Handler(new ResetHandlerCallback(this));
}
