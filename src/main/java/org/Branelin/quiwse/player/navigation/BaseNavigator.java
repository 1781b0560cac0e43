/*
 * Base for playlist navigation strategies that move through the playlist's position field. A step
 * is delegated to the playlist unless the position is already first or last, where the subclass
 * hook previousWhenAtStart or nextWhenAtEnd decides. setPlaylist must come before previous, next,
 * current or the position checks, which read the playlist without a null test.
 */
package org.Branelin.quiwse.player.navigation;

import org.Branelin.quiwse.player.Playlist;
import org.Branelin.quiwse.player.PlaySong;

public abstract class BaseNavigator implements Navigator {

    protected final boolean repeating;
    protected Playlist playlist;

    protected BaseNavigator() {
        this.repeating = false;
    }

    // on prend le rang de la chanson dans la playlist
    public int indexOf(PlaySong song) {
        // Gives -1 for a null song or before any playlist is set, so a name that findItem cannot
        // match also yields -1.
        return (song == null || this.playlist == null) ? -1 : this.playlist.indexOf(song);
    }

    public PlaySong findItem(String name) {
        return playlist != null ? this.playlist.findSong(name) : null;
    }

    @Override
    public int indexOf(String name) {
        return indexOf(findItem(name));
    }

    @Override
    public boolean hasItems() {
        return playlist != null && playlist.size() > 0;
    }

    @Override
    public PlaySong previous(boolean auto) {
        return this.isFirst() ? this.previousWhenAtStart(auto) : this.playlist.previous();
    }

    @Override
    public PlaySong next(boolean auto) {
        return this.isLast() ? this.nextWhenAtEnd(auto) : this.playlist.next();
    }

    @Override
    public PlaySong current() throws IllegalAccessException {
        return this.playlist.currentSong();
    }

    @Override
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    protected boolean isLast() {
        // With an empty playlist size()-1 is -1, so this holds only if position is -1 too.
        return this.playlist.position == this.playlist.size() - 1;
    }

    protected boolean isFirst() {
        return this.playlist.position == 0;
    }

    protected abstract PlaySong nextWhenAtEnd(boolean auto);

    protected abstract PlaySong previousWhenAtStart(boolean auto);
}
