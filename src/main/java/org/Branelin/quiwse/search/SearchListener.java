/*
 * Receives each found track, then a finished signal, and finally the search's integer result code.
 */
package org.Branelin.quiwse.search;

/**
 * 异步搜索任务的监听器界面。
 */
public interface SearchListener{
    /**
     * 调用搜索结果类，返回type = SearchSong类
     */
    public void onTrackFound(SearchSong track);

    public void onSearchResult(int resultCode);
    
    public void onFinished();
}
