package org.Branelin.quiwse.search;

import org.Branelin.quiwse.player.PlaySong;

/**
 * A search result: a PlaySong whose path is its URL, tagged with the source that found it.
 */
public class SearchSong extends PlaySong {
    public String url;
    public String source;
    public String size;
    public String lyric;

    public SearchSong(String title, String artist, String album, String url, String source) {
        super(title, artist, album, url);
        this.url = url;
        this.source = source;
    }
}
