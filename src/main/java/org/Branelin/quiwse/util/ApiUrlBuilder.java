/*
 * Builds the album-info and artist-info request URLs. Each name is URL-encoded as UTF-8, a name
 * that encodes to "unknown" or "<unknown>" becomes an empty parameter, and the result is appended
 * to a decoded base address. In the artist URL the encoded name follows that base directly, with
 * api_key and limit=1 added after it.
 */
package org.Branelin.quiwse.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.Branelin.quiwse.music.api.Base64Decoder;

class ApiUrlBuilder {
    public static String buildAlbumInfoUrl(String artist, String album) {
        String encodedArtist;
        String encodedAlbum;
        try {
            encodedArtist = URLEncoder.encode(artist, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the raw name goes into the URL unchanged and is still checked for
            // "unknown".
            encodedArtist = artist;
        }
        try {
            encodedAlbum = URLEncoder.encode(album, "utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            encodedAlbum = album;
        }
        // The unknown check runs on the encoded value, so "<unknown>" is matched as "%3Cunknown%3E";
        // a match sends an empty parameter.
        if ("unknown".equalsIgnoreCase(encodedArtist) || "%3Cunknown%3E".equalsIgnoreCase(encodedArtist)) {
            encodedArtist = "";
        }
        if ("unknown".equalsIgnoreCase(encodedAlbum) || "%3Cunknown%3E".equalsIgnoreCase(encodedAlbum)) {
            encodedAlbum = "";
        }
        return Base64Decoder.decode("aHF2bRhsT1goBpD7TDzdb0Lhw8RmvWAmHoTimD==") + "/2.0/?method=album.getinfo&api_key=YOUR_API_KEY&artist=" + encodedArtist + "&album=" + encodedAlbum;
    }

    public static String buildArtistInfoUrl(String artist) {
        try {
            artist = URLEncoder.encode(artist, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        if ("unknown".equalsIgnoreCase(artist) || "%3Cunknown%3E".equalsIgnoreCase(artist)) {
            artist = "";
        }
        return Base64Decoder.decode("aHR0iTqqR1rhZdJ8ZMppb2Wnq2VafKGaPsGvuD7hOvNlQ14peDhtPW0mofHkn0AaB7U6rV4yljQfrzYqk9L4") + artist + "&api_key=YOUR_API_KEY&limit=1";
    }
}
