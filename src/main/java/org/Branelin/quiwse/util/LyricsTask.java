/*
 * Downloads a lyrics page on a background thread from the URL given as the first task parameter.
 * It cuts out the first paragraph inside the "lrc-content" block and turns its HTML into plain
 * text. The text, or null on any failure, goes to the listener on the UI thread.
 */
package org.Branelin.quiwse.util;

import android.os.AsyncTask;
import android.text.Html;

import org.Branelin.quiwse.editer.util.Logger;

public class LyricsTask extends AsyncTask<String, Integer, String> {
    private LyricsListener listener;

    public LyricsTask(LyricsListener listener) {
        this.listener = listener;
    }

    protected String fetchLyrics(String... url) {
        String lyrics = null;
        String lyricsUrl = url[0];
        try {
            // Any exception thrown while fetching or parsing is swallowed, so the listener then
            // receives null.
            lyrics = fetchLyricsText(lyricsUrl);
        } catch (Exception e) {
        }
        return lyrics;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask does not call onPostExecute after a cancel, so a cancelled task only logs and
        // never delivers lyrics.
        Logger.log("", "iii");
    }

    protected void deliverLyrics(String lyrics) {
        if (listener != null) {
            listener.onLyricsLoaded(lyrics);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    /**
     * Nothing in this class publishes progress, so this hook is never reached from here.
     */
    protected void reportProgress(Integer... values) {
    }

    private String fetchLyricsText(String url) {
        String value = null;
        // fetchPageText returns "" on network errors. That text has no marker, so this method
        // returns null.
        String pageText = NetworkUtils.fetchPageText(url);
        if (pageText != null) {
            String infoHtml = findBetween(pageText, "class=\"lrc-content\"", "</div>");
            if (infoHtml != null) {
                // The paragraph is searched only within the text up to the first "</div>" after
                // the block marker, so it must close before that div ends.
                value = Html.fromHtml(findBetween(infoHtml, "<p id=\"lyricCont-0\">", "</p>")).toString();
            }
        }
        return value;
    }

    private static String findBetween(String input, String key1, String key2) {
        return findBetweenFrom(input, 0, key1, key2);
    }

    private static String findBetweenFrom(String input, int from, String key1, String key2) {
        String value = null;
        if (input != null) {
            int start1 = input.indexOf(key1, from);
            int start2;
            if (start1 >= 0) {
                start2 = start1 + key1.length();
                int end = input.indexOf(key2, start2);
                if (end >= 0) {
                    value = input.substring(start2, end);
                }
            }
        }
        return value;
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchLyrics(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverLyrics(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }
}
