// Stands in for the web servers the app talks to over plain HTTP: the two music search sources
// (JSON search, GB2312 result page), the lyrics page and the track audio. A loopback HTTP server
// that the app reaches through the JVM's http.proxyHost / http.proxyPort; it routes on paths and
// parameter names only, answering from its own catalog.
package org.Branelin.quiwse.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebStandIn {
    /**
     * One catalog entry. A track of 0 seconds has no audio: its audio URL answers 404. An empty
     * album leaves the album out of the result page.
     */
    public static class Track {
        public final int id;
        public final String title;
        public final String artist;
        public final String album;
        public final String lyrics;
        public final int seconds;

        Track(int id, String title, String artist, String album, String lyrics, int seconds) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.lyrics = lyrics;
            this.seconds = seconds;
        }

        public String audioUrl() {
            return "http://127.0.0.1:" + port + "/audio/" + id + ".mp3";
        }

        /** Byte size of the audio stream served for this track. */
        public int size() {
            return mp3(seconds).length;
        }

        boolean matches(String keyword) {
            String k = keyword.toLowerCase();
            return title.toLowerCase().contains(k) || artist.toLowerCase().contains(k)
                    || album.toLowerCase().contains(k);
        }
    }

    public static final List<Track> catalog = new CopyOnWriteArrayList<Track>();
    public static int port;
    private static HttpServer server;

    static {
        add("Harbor Lights", "Mila Stone", "Blue Coast", "Lights on the harbor\nCalling me home", 2);
        add("Rain on Glass", "Mila Stone", "Blue Coast", "Rain on the glass\nSlow and soft", 2);
        add("Desert Road", "The Nomads", "Long Miles", "Dust and sun\nThe road goes on", 3);
    }

    public static Track add(String title, String artist, String album, String lyrics, int seconds) {
        Track t = new Track(catalog.size() + 1, title, artist, album, lyrics, seconds);
        catalog.add(t);
        return t;
    }

    /** Starts the server once and points the JVM's HTTP proxy at it; returns the port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", WebStandIn::handle);
            server.start();
            port = server.getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        if (params.containsKey("search")) {
            StringBuilder json = new StringBuilder("{\"headers\":{\"status\":\"success\"},\"results\":[");
            String separator = "";
            for (Track t : find(params.get("search"))) {
                json.append(separator).append("{\"id\":\"").append(t.id)
                        .append("\",\"name\":").append(quote(t.title)).append(",\"artist_name\":").append(quote(t.artist))
                        .append(",\"album_name\":").append(quote(t.album)).append(",\"audio\":").append(quote(t.audioUrl()))
                        .append("}");
                separator = ",";
            }
            body = json.append("]}").toString().getBytes("UTF-8");
            type = "application/json";
        } else if (params.containsKey("query")) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"gb2312\"></head><body><ul>\n");
            for (Track t : find(params.get("query"))) {
                html.append("<li><a class=\"txt\">").append(escape(t.title))
                        .append("</a><span class=\"singer\"><a target=_blank>").append(escape(t.artist))
                        .append("</a></span>").append(t.album.isEmpty() ? "" : "<span class=\"album_name\"><a title=\""
                                + escape(t.album) + "\" uigs=\"album\">" + escape(t.album) + "</a></span>")
                        .append("<a onclick=\"play('#2#,#").append(t.audioUrl()).append("#')\">play</a></li>\n");
            }
            body = html.append("</ul></body></html>").toString().getBytes(Charset.forName("GB2312"));
            type = "text/html; charset=gb2312";
        } else if (params.containsKey("key")) {
            String key = params.get("key").toLowerCase();
            String page = "<html><body><p>no lyrics</p></body></html>";
            for (Track t : catalog) {
                if (key.contains(t.title.toLowerCase()) && key.contains(t.artist.toLowerCase())) {
                    page = "<html><body><div class=\"lrc-content\"><p id=\"lyricCont-0\">"
                            + escape(t.lyrics).replace("\n", "<br>") + "</p></div></body></html>";
                    break;
                }
            }
            body = page.getBytes("UTF-8");
        } else {
            body = null;
            for (Track t : catalog) {
                if (path.equals("/audio/" + t.id + ".mp3") && t.seconds > 0) {
                    body = mp3(t.seconds);
                    type = "audio/mpeg";
                }
            }
        }
        if (body == null) {
            status = 404;
            body = "not found".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static List<Track> find(String keyword) {
        List<Track> found = new ArrayList<Track>();
        for (Track t : catalog) {
            if (t.matches(keyword)) {
                found.add(t);
            }
        }
        return found;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Silent MPEG-1 Layer III frames, 128 kbps, 44.1 kHz, mono: a 4-byte header, then side info
     * and main data all zero (no granule data, i.e. silence). 1152 samples per frame; a frame is
     * 417 bytes, plus a padding byte whenever the remainder of 144 * 128000 / 44100 adds up.
     */
    static byte[] mp3(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rest = 0;
        for (int i = 0; i < seconds * 44100 / 1152 + 1; i++) {
            rest += 144 * 128000 % 44100;
            int pad = rest >= 44100 ? 1 : 0;
            rest -= pad * 44100;
            byte[] frame = new byte[417 + pad];
            frame[0] = (byte) 0xFF;              // sync
            frame[1] = (byte) 0xFB;              // sync, MPEG-1, Layer III, no CRC
            frame[2] = (byte) (0x90 | pad << 1); // 128 kbps, 44.1 kHz, padding bit
            frame[3] = (byte) 0xC4;              // mono, original
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }
}
