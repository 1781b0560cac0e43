/*
 * Runs a song search off the UI thread against the source fixed at construction, "JMD" or "sgou".
 * Each found SearchSong is published as progress and delivered to the listener's onTrackFound,
 * then the searcher's marker is published to trigger onFinished; the integer result reaches
 * onSearchResult once the task completes. Cancelling releases the listener so no further callbacks
 * arrive.
 */
package org.Branelin.quiwse.search;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import org.Branelin.quiwse.music.api.ApiUrls;

public class SearchTask extends AsyncTask{
    private SearchListener listener = null;
    private final String source;
    
    public SearchTask(SearchListener li, String src) {
        super();
        listener = li;
        this.source = src;
    }
    
    @Override
    protected Object doInBackground(Object[] params) { return runSearch((String[])params); }
    
    /**
     * params[0] selects the mode: "1" builds the search URL from the query in params[1], "2" uses
     * params[1] as the URL itself; any other mode returns 0.
     */
    protected Integer runSearch(String... params) {
        String searchType = params[0];
        int count = 0;
        int state = 1;
        List<SearchSong> searchResults = new LinkedList<SearchSong>();
        try {
            if("JMD".equals(this.source)){                  // jamendo音乐搜索

                String url;
                switch (searchType) {
                    case "1":
                        url = ApiUrls.buildSearchUrl(params[1]);
                        break;
                    case "2":                 // 搜索网址
                        url = params[1];
                        break;
                    default:
                        return 0;
                }
                JamendoSearcher searcher = new JamendoSearcher();
                List<SearchSong> l = searcher.search(url);
                if(l == null){
                    return -2;
                }
                searchResults.addAll(l);
                count = searchResults.size();
                // An empty list returns -1 before anything is published, so onFinished is not
                // called in that case.
                if (count<1) {
                    return -1;
                }

                for (SearchSong song : searchResults) {
                    this.publishProgress(song);
                }

                // The marker is published after all songs, so onProgressUpdate sees it last and
                // fires onFinished.
                this.publishProgress(searcher.getMarker());
            }

            else if("sgou".equals(this.source)) {

                String url;
                switch (searchType) {
                    case "1":                 // search by query
                        url = SogouSearcher.buildUrl(params[1]);
                        break;
                    case "2":                 // type direkt url
                        url = params[1];
                        break;
                    default:
                        return 0;
                }
                SogouSearcher searcher = new SogouSearcher();
                List<SearchSong> l = searcher.search(url);
                if(l == null){
                    return -2;
                }
                
                searchResults.addAll(l);
                count = searchResults.size();
                if (count<1) {
                    return -1;
                }

                for (SearchSong song : searchResults) {
                    this.publishProgress(song);
                }
                this.publishProgress(searcher.getMarker());
            }
        }
        catch (Exception ex) {
            // ignore this error
        }
        
        // state stays 1 on this path, which also covers an unrecognized source or a caught
        // exception.
        return state;
    }
    
    /**
     * 得到搜索结果，并传递给监听器。
     */
    @Override
    protected void onProgressUpdate(Object[] results) {
        // Each progress item is exactly one object; its type decides whether it is a track or the
        // end-of-results marker, and anything else is ignored.
        if (this.listener != null) {
            if (SearchSong.class.isInstance(results[0])) {                       // track is SearchSong
                this.listener.onTrackFound((SearchSong)results[0]);
            }
            else if (SearchMarker.class.isInstance(results[0])) this.listener.onFinished();  // results[0] is SearchMarker
        }
    }
    
    @Override
    protected void onPostExecute(Object result) {
        this.reportResult((Integer)result);
    }
    
    /**
     * resultCode comes from runSearch, e.g. -1 when nothing was found.
     */
    protected void reportResult(Integer resultCode) {
        // Codes from runSearch: 0 for an unknown mode, -1 for no results, 1 otherwise.
        if (this.listener != null) { this.listener.onSearchResult(resultCode); }
    }
    
    /**
     * 如果监听器 ASYNC-TASK 本身被取消，只需释放监听器。
     */
    @Override
    protected void onCancelled() {
        // asyncTask被取消，引用其监听器为null
        this.listener = null;
    }

}
