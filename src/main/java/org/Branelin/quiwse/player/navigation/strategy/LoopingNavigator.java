/*
 * With auto false, previous and next return the current song without moving. With auto true they
 * take the base step, and at either end the position is pinned to that end and its song is
 * returned again.
 */
package org.Branelin.quiwse.player.navigation.strategy;

import org.Branelin.quiwse.player.PlaySong;
import org.Branelin.quiwse.player.navigation.BaseNavigator;

public class LoopingNavigator extends BaseNavigator {

    @Override
    public PlaySong previous(boolean auto) {
        PlaySong song;
        // BaseNavigator calls previousWhenAtStart only when position is 0, otherwise the
        // playlist's own previous.
        if (auto)
            song = super.previous(true);
        else {
            song = null;
            try {
                song = current();
            } catch (IllegalAccessException exception) {
            }
        }
        return song;
    }

    @Override
    public PlaySong next(boolean auto) {
        PlaySong song;
        if (auto)
            song = super.next(true);
        else {
            song = null;
            try {
                song = current();
            } catch (IllegalAccessException exception) {
            }
        }
        return song;
    }

    @Override
    public PlaySong previousWhenAtStart(boolean auto) {
        PlaySong song = null;
        if (auto) {
            this.playlist.position = 0;
            try {
                song = this.playlist.currentSong();
            } catch (IllegalAccessException exception) {
            }
        }
        return song;
    }

    @Override
    public PlaySong nextWhenAtEnd(boolean auto) {
        PlaySong song = null;
        if (auto) {
            // For example, with 5 songs the position is set to 4; with auto false both hooks
            // return null.
            this.playlist.position = this.playlist.size() - 1;
            try {
                song = this.playlist.currentSong();
            } catch (IllegalAccessException exception) {
            }
        }
        return song;
    }
}
