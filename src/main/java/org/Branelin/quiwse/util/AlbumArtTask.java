/*
 * Fetches cover art on a background thread for an artist and album given as task parameters. It
 * first asks the album-info URL and takes the first "extralarge" image address from the reply. If
 * that yields no bitmap, it tries the artist-info URL the same way. A bitmap that is found is
 * published as progress, so on the UI thread it is copied into the current song's artwork, the
 * notification is redrawn and the listener receives it. The task's result is 1 when art was
 * published and 0 otherwise. Cancelling clears the listener, so later callbacks skip it.
 */
package org.Branelin.quiwse.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.Branelin.quiwse.editer.util.Logger;
import org.Branelin.quiwse.player.PlaybackConnector;

public class AlbumArtTask extends AsyncTask<String, Bitmap, Integer> {
    private ArtListener listener;

    public AlbumArtTask(ArtListener listener) {
        this.listener = listener;
    }

    /**
     * Index 0 is the artist and index 1 is the album; passing fewer than two parameters throws.
     */
    protected Integer fetchAlbumArt(String... findInfo) {
        String artist = findInfo[0];
        String album = findInfo[1];
        // Empty or default names are replaced with "unknown", which ApiUrlBuilder sends as an empty
        // name.
        if (artist == null || artist.length() < 1 || "Unknown Artist".equals(artist)) {
            artist = "unknown";
        }
        if (album == null || album.length() < 1 || "Unknown Album".equals(album)) {
            album = "unknown";
        }
        // downloadText returns "" on failure, which holds no marker, so the parse yields null and
        // the artist lookup is tried next.
        String imageUrl = parseAlbumImage(NetworkUtils.downloadText(ApiUrlBuilder.buildAlbumInfoUrl(artist, album)));
        if (imageUrl != null) {
            Bitmap image = NetworkUtils.downloadBitmap(imageUrl);
            if (image != null) {
                publishProgress(new Bitmap[]{image});
                return Integer.valueOf(1);
            }
        }
        imageUrl = parseArtistImage(NetworkUtils.downloadText(ApiUrlBuilder.buildArtistInfoUrl(artist)));
        if (imageUrl != null) {
            Bitmap image = NetworkUtils.downloadBitmap(imageUrl);
            if (image != null) {
                publishProgress(new Bitmap[]{image});
                return Integer.valueOf(1);
            }
        }
        return Integer.valueOf(0);
    }

    private static String parseAlbumImage(String xml) {
        String url = null;
        if (xml != null) {
            // For a reply containing `extralarge"> a.png </image>` the text between the markers is
            // " a.png ", and trimming gives "a.png". Only the first match is used.
            url = findBetween(xml, "extralarge\">", "</image>");
            if (url != null) {
                url = url.trim();
            }
        }
        return url;
    }

    private static String parseArtistImage(String xml) {
        String url = null;
        if (xml != null) {
            url = findBetween(xml, "extralarge\">", "</image>");
            if (url != null) {
                url = url.trim();
            }
        }
        return url;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onArtLoadStarted();
        }
    }

    protected void updateArt(Bitmap... images) {
        try {
            if (listener != null && images[0] != null) {
                if (!(PlaybackConnector.instance == null || PlaybackConnector.instance.getCurrentSong() == null)) {
                    // The bitmap is copied immutably with its own config, so the song keeps a
                    // separate bitmap from the one given to the listener. Any exception here is
                    // printed and not rethrown.
                    PlaybackConnector.instance.getCurrentSong().setArtwork(images[0].copy(images[0].getConfig(), false));
                    PlaybackConnector.instance.showNotification();
                }
                listener.onArtLoaded(images[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleResult(Integer result) {
        if (listener != null) {
            Logger.log("", "iii");
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    private static String findBetween(String input, String key1, String key2) {
        return findBetweenFrom(input, 0, key1, key2);
    }

    private static String findBetweenFrom(String input, int from, String key1, String key2) {
        String value = null;
        // The end marker is searched only after the start marker ends. The method returns null
        // when either marker is absent.
        int start1 = input.indexOf(key1, from);
        int start2;
        if (start1 >= 0) {
            start2 = start1 + key1.length();
            int end = input.indexOf(key2, start2);
            if (end >= 0) {
                value = input.substring(start2, end);
            }
        }
        return value;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return fetchAlbumArt(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        updateArt(values);
    }
}
