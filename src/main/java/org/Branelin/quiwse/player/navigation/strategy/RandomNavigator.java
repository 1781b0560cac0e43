/*
 * Both previous and next jump to a randomly drawn position via pickRandom, ignoring auto, and
 * store it in the playlist. isFirst and isLast always report false, so the base step methods never
 * reach the boundary hooks.
 */
package org.Branelin.quiwse.player.navigation.strategy;

import java.util.Random;

import org.Branelin.quiwse.player.PlaySong;
import org.Branelin.quiwse.player.navigation.BaseNavigator;

public class RandomNavigator extends BaseNavigator {

    private final Random random = new Random();

    @Override
    public PlaySong previous(boolean auto) {
        return pickRandom();
    }

    private PlaySong pickRandom() {

        PlaySong song = null;
        int size = this.playlist.size();

        // Playlists of 0 or 1 song give null; nextInt(size) can draw the current position again,
        // e.g. size 3 yields 0, 1 or 2.
        if (size != 0 && size != 1) { // si la playlist contient au moins 2 chansons

            int randomPosition = this.random.nextInt(size);
            this.playlist.position = randomPosition;

            try {
                song = this.playlist.currentSong();
            } catch (IllegalAccessException exception) {
            }
        }

        return song;
    }

    @Override
    public PlaySong next(boolean auto) {
        return pickRandom();
    }

    @Override
    public PlaySong nextWhenAtEnd(boolean auto) { // pas besoin dans cette stratégie

        return null;
    }

    @Override
    public PlaySong previousWhenAtStart(boolean auto) {
        return null;
    }

    @Override
    public boolean isLast() {
        return false;
    }

    @Override
    public boolean isFirst() {
        return false;
    }
}
