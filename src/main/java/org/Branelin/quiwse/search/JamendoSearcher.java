/*
 * Fetches a search URL over HTTP, parses the JSON results array and turns each entry with an audio
 * URL into a SearchSong, filling in defaults for empty fields. Any failure is swallowed, so
 * callers always get a list, possibly empty, and a fresh SearchMarker they can fetch through
 * getMarker after each search.
 */
package org.Branelin.quiwse.search;

import android.text.Html;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JamendoSearcher {
    /**
     * Null until the first search; each search replaces it with a new marker object.
     */
    private SearchMarker marker = null;
    
    public JamendoSearcher() {
        super();
    }
    
    public List<SearchSong> search(String urlForSearch) {
        List<SearchSong> result = new LinkedList<SearchSong>();
        this.marker = new SearchMarker();
        
        URL url = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            url = new URL(urlForSearch);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:38.0) Gecko/20100101 Firefox/38.0");
            connection.setDoInput(true);
            connection.addRequestProperty("Host", "api.jamendo.com");
            
            int statusCode = connection.getResponseCode();
            // Only a 200 response is read; any other status leaves in null, so the method returns
            // an empty list.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(connection.getInputStream());
            }
            
            if (in != null) {
                StringBuilder outString = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                
                // Reads the whole body in 4096-char chunks; the reader uses the platform default
                // charset.
                char buf[] = new char[4096];
                int readcount = 0;
                while ((readcount = reader.read(buf)) != -1) {
                    outString.append(buf, 0, readcount);
                }
                
                String fullResults = outString.toString();
                if (!TextUtils.isEmpty(fullResults)) {
                    // Everything before the "results" key is cut and a brace is prepended, so
                    // {"headers":{…},"results":[…]} becomes {"results":[…]}; a body without that
                    // key makes indexOf return -1, substring throws, and the catch yields an empty
                    // list.
                    fullResults = "{" + fullResults.substring(fullResults.indexOf("\"results\""));
                    JSONArray matches = new JSONObject(fullResults).getJSONArray("results");
                    
                    if (matches != null) {
                        for (int mi = 0; mi < matches.length(); mi++) {
                            JSONObject match = (JSONObject) matches.opt(mi);
                            
                            // do some data normalization
                            String name = Html.fromHtml(match.getString("name")).toString();
                            String artist = Html.fromHtml(match.getString("artist_name")).toString();
                            String album = Html.fromHtml(match.getString("album_name")).toString();
                            // Any backslashes left in the audio URL are stripped; entries whose
                            // audio is empty are skipped entirely.
                            String audioUrl = match.getString("audio").replace("\\", "");
                            
                            if ( ! TextUtils.isEmpty(audioUrl)) {
                                // create result object, set source
                                SearchSong track = new SearchSong(name, artist, album, audioUrl, "JMD");
                                track.url = audioUrl;
                                
                                // sanity checking and defaults
                                if ( ! TextUtils.isEmpty(name))   track.title = name;
                                else track.title = "unknown name";
                                
                                // Every artist, including the default, gets the "-jm" suffix.
                                if ( ! TextUtils.isEmpty(artist)) track.artist = artist + "-jm";
                                else track.artist = "unknown artist-jm";
                                
                                if ( ! TextUtils.isEmpty(album))  track.album = album;
                                else track.album = "unknown album";
                                
                                // add to result
                                result.add(track);
                            }
                        }
                        
                        in.close();
                    }
                }
            }
        } catch (Exception ex) {
            // actually ignore this one (network error or whatever).
        } finally {
            // Also closes the input stream that an error left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
    
    /**
     * Returns the marker from the latest search, or null if search was never called.
     */
    public SearchMarker getMarker() { return this.marker; }
    
    /**
     * Returns the url unchanged.
     */
    public static String normalizeUrl(String url) {
        // ResolveTask passes URLs whose source is "JMD" through here before publishing them.
        return url;
    }
}
