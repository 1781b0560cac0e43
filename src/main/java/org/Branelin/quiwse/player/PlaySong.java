package org.Branelin.quiwse.player;

import android.graphics.Bitmap;

/**
 * One entry of a playlist: a local file or, for search results, a stream URL in path.
 */
public class PlaySong {
    public String title;
    public String artist;
    public String album;
    public String path;
    public Bitmap albumArt;

    public PlaySong(String title, String artist, String album, String path) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getAlbumArt() {
        return albumArt;
    }

    public void setArtwork(Bitmap albumArt) {
        this.albumArt = albumArt;
    }
}
