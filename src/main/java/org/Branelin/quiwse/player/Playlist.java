package org.Branelin.quiwse.player;

import java.io.File;
import java.util.ArrayList;

/**
 * Playlist 객체는 PlaybackService 의 재생곡 혹은 재생리스트 인덱스 정보를 가지고 있으며 다음곡, 이전곡 등의 동작을 수행한다.
 */

public class Playlist {
    /**
     * For local songs, navigation removes entries whose file no longer exists. An online playlist
     * moves without checking files.
     */
    private final boolean online;
    /**
     * Index into songs. It is not range-checked when assigned.
     */
    public int position;
    public final ArrayList<PlaySong> songs;

    public Playlist(ArrayList<PlaySong> songs, int position, boolean online) {
        this.songs = songs;
        this.position = position;
        this.online = online;
    }

    public PlaySong songAt(int index) {
        return songs.get(index);
    }

    public final int size() {
        return songs.size();
    }

    /**
     * Gets song of previous position.
     *
     * @return null if playlist is empty, the song otherwise.
     */

    public PlaySong previous() {

        if (!online) {
            do {
                // Steps back only when above 0 and in range. At index 0 the same song is returned
                // again.
                if (position > 0 && size() > position) {
                    --position;
                }

                PlaySong song = songAt(position);
                String path = song.getPath();
                if (!new File(path).exists()) {
                    // Position stays on the removed index, which now holds the following entry;
                    // the next pass steps back from there.
                    position = removeSong(song);
                } else {
                    break;
                }
            } while (size() > 0);
        } else {
            if (position > 0 && size() > position) {
                --position;
            }
        }
        return size() == 0 ? null : songAt(position);
    }

    /**
     * Gets song in current position.
     *
     * @return the song.
     */

    public PlaySong currentSong() throws IllegalAccessException {
        // The valid range is 0 to size()-1, so an empty list always throws.
        if (position >= 0 && position <= size() - 1) {
            return songAt(position);
        }
        throw new IllegalAccessException();
    }

    public PlaySong restart() {
        // An empty list gives null instead of reaching first().
        return size() > 0 ? first() : null;
    }

    public PlaySong findSong(String songPath) {
        if (songs != null) {
            for (PlaySong song : songs) {
                if (song.path.equals(songPath)) {
                    return song;
                }
            }
        }

        return null;
    }

    public PlaySong first() {
        if (!online) {
            do {
                position = 0;

                PlaySong song = songAt(position);
                String path = song.getPath();
                if (!new File(path).exists()) {
                    // After removing index 0, position 0 holds the following entry.
                    position = removeSong(song);
                } else {
                    break;
                }
            }while(size() > 0);
        } else {
            position = 0;
        }
        return this.size() == 0 ? null : songAt(position);
    }

    /**
     * Gets song of next position.
     *
     * @return null if playlist is empty, the song otherwise.
     */

    public PlaySong next() {
        if (!online) {
            do {
                // Advances only while not at the last entry. At the end, the same song comes back.
                if (size() > 0 && songs.size() - 1 > position) {
                    ++position;
                }

                PlaySong song = songAt(position);
                String path = song.getPath();
                if (!new File(path).exists()) {
                    // Position goes to the entry before the removed one, so the next pass steps
                    // to the entry that followed it, or stays there when it was the last.
                    position = removeSong(song) - 1;
                } else {
                    break;
                }
            }while(size() > 0);
        } else {
            if (size() > 0 && songs.size() - 1 > position) {
                ++position;
            }
        }
        return this.size() == 0 ? null : songAt(position);
    }

    public int indexOf(PlaySong song) {
        return songs.indexOf(song);
    }

    public int removeSong(PlaySong song) {
        // Looked up with equals(). Returns -1 and removes nothing when the song is absent.
        int index = songs.indexOf(song);
        if (index >= 0) {
            songs.remove(song);
        }
        return index;
    }
}
