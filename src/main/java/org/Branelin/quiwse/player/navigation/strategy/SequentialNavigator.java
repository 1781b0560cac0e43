/*
 * Steps go through the playlist until an end. At the start, or at the end with auto, the position
 * is pinned there and that song is returned, while a manual next at the end calls restart.
 */
package org.Branelin.quiwse.player.navigation.strategy;

import org.Branelin.quiwse.player.PlaySong;
import org.Branelin.quiwse.player.navigation.BaseNavigator;

public class SequentialNavigator extends BaseNavigator {

    @Override
    public PlaySong previousWhenAtStart(boolean auto) {
        PlaySong item = null;

        if (auto) {
            this.playlist.position = 0;
            try {
                item = this.playlist.currentSong();
            } catch (IllegalAccessException exception) {
            }
        }

        return item;
    }

    @Override
    public PlaySong nextWhenAtEnd(boolean auto) {
        PlaySong item = null;

        if (auto) {

            this.playlist.position = this.playlist.size() - 1;

            try {
                item = this.playlist.currentSong();
            } catch (IllegalAccessException exception) {
            }
        } else
            item = this.playlist.restart();

        return item;
    }
}
