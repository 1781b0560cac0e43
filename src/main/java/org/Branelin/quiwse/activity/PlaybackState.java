package org.Branelin.quiwse.activity;

import android.content.SharedPreferences;

/**
 * The editor's playback record kept in its preferences: when playback last finished.
 */
class PlaybackState {
    static final String COMPLETION_TIME = "completion_time";
    static long completionTime;

    static PlaybackState readFromPreferences(SharedPreferences preferences) {
        completionTime = preferences.getLong(COMPLETION_TIME, completionTime);
        return new PlaybackState();
    }

    void writeToPreferences(SharedPreferences preferences) {
        preferences.edit().putLong(COMPLETION_TIME, completionTime).apply();
    }
}
