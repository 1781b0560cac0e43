package org.Branelin.quiwse.activity;

import android.content.SharedPreferences;

class PlaybackState {
    static long completionTime;

    static PlaybackState readFromPreferences(SharedPreferences preferences) {
        return new PlaybackState();
    }
}
