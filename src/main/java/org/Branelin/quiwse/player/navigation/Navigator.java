/*
 * Navigation contract over a Playlist: set it first, then ask for the current, previous or next
 * song, each strategy interpreting the auto flag.
 */
package org.Branelin.quiwse.player.navigation;

import org.Branelin.quiwse.player.Playlist;
import org.Branelin.quiwse.player.PlaySong;

public interface Navigator {

    void setPlaylist(Playlist playlist);

    boolean hasItems();

    PlaySong current() throws IllegalAccessException;

    PlaySong previous(boolean auto);

    PlaySong next(boolean auto);

    int indexOf(String name);
}
