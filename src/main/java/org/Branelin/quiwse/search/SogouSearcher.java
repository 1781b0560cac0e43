/*
 * Downloads a results page as GB2312 text, cuts it into list items and uses the between helper to
 * scrape title, artist, album and audio link from each one. It builds one SearchSong for every
 * item that has the first three fields. Network or null-reference failures are swallowed and
 * whatever was collected is returned; each search also creates a new marker for getMarker.
 */
package org.Branelin.quiwse.search;

import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.Branelin.quiwse.music.api.Base64Decoder;

public class SogouSearcher {
    private SearchMarker marker = null;
    // -------------------------------------------------------------------------
    public SogouSearcher() { super(); }
    
    public List<SearchSong> search(String searchUrl){
        List<SearchSong> ret = new LinkedList<SearchSong>();
        marker = new SearchMarker();
        try{
            URL url = new URL(searchUrl);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.89 Safari/537.1");
            // Only connecting is bounded, at 7 seconds; no read timeout is set here.
            connection.setConnectTimeout(7000);
            
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(),"gb2312"));
            char[] buf = new char[4096];
            int readCount = 0;
            while((readCount = br.read(buf)) != -1){
                sb.append(buf,0,readCount);
            }
            br.close();
            
            String html = sb.toString();
            // Text after the final "</li>" is not an item, so the loop stops one short of the last
            // piece; a page with no "</li>" yields no songs.
            String[] splits = html.split("</li>");
            int len = splits.length;
            if(len == 0){
                return ret;
            }
            for(int i=0;i<len-1;i++){
                String item = splits[i];
                // between yields null for any field whose markers are missing from an item; such
                // an item is skipped.
                String name = between(item,"class=\"txt\">","</a>");
                // Artist takes two passes: the span after target=_blank up to </span>, then the
                // text between the first ">" and "</a>" inside it; album likewise reads the title
                // attribute inside the album_name span.
                String artistSpan = between(item,"target=_blank", "</span>");
                String artist = between(artistSpan,">", "</a>");
                String albumSpan = between(item,"<span class=\"album_name\"","uigs");
                String album = between(albumSpan,"title=\"", "\"");
                String audio = between(item,"#2#,#","#");
                // audio may still be null here; the song is added with whatever was found.
                if (name == null || artist == null || album == null) {
                    continue;
                }
                
                String plainName = Html.fromHtml(name).toString();
                String plainArtist = Html.fromHtml(artist).toString();
                String plainAlbum = Html.fromHtml(album).toString();
                
                SearchSong song = new SearchSong(plainName,plainArtist,plainAlbum,audio,"sgou");
                song.url = audio;
                song.title = plainName;
                song.artist = plainArtist;
                song.album = plainAlbum;
                ret.add(song);
            }
        }
        catch(IOException e){
        }
        catch(NullPointerException npe){}
        return ret;
    }
    
    /**
     * Returns the text between the first occurrence of start and the next occurrence of end after
     * it, or null if str is null or either marker is missing; between("a<b>c</b>", "<b>", "</b>")
     * gives "c".
     */
    private static String between(String str,String start,String end){
        String ret = null;
        if(str != null){
            int startIndex = str.indexOf(start, 0);
            if( startIndex >= 0){
                int beginIndex = startIndex+start.length();
                int endIndex = str.indexOf(end, beginIndex);
                if(endIndex >= 0){
                    ret = str.substring(beginIndex, endIndex);
                }
            }
        }
        return ret;
    }
    
    public static String buildUrl(String query){
        String realBaseUrl = Base64Decoder.decode("aHR0cDovL21wMy5zb2dvdS5jb20vbXVzaWMuc28/c3Q9MSZxdWVyeT0=");
        
        String newUrl = realBaseUrl;
        try{
            // The query is UTF-8 form-encoded, so "a b" becomes "a+b", and fixed paging parameters
            // follow; if encoding fails, only the decoded base is returned.
            newUrl += URLEncoder.encode(query,"utf-8");
            newUrl += "&debug=null&comp=1&len=30&page=1";
        }catch(UnsupportedEncodingException e){
        }
        return newUrl;
    }
    
    public SearchMarker getMarker() { return this.marker; }
}
