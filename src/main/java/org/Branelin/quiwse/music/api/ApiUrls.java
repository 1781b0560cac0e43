/*
 * Holds endpoint base strings for music services, each decoded from Base64 once when the class
 * loads, and builds a track search URL from keywords.
 */
package org.Branelin.quiwse.music.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {
    // Endpoints are stored Base64-encoded and decoded at class load
    private static final String searchBase =decodeBase64("aHR0cDovL2FwaS5qYW1lbmRvLmNvbS92My4wL3RyYWNrcy8=");

    private static final String secondaryBase = decodeBase64("aHR0cDovL21wMy5zb2dvdS5jb20=");
    public static final String primaryBase =decodeBase64("aHR0cDovL3Nvc28ubXVzaWMucXEuY29t");
    /**
     * Decodes exactly as decodeBase64 does, through the helper class instead.
     */
    private static final String tertiaryBase = Base64Decoder.decode("aHR0cDovL3NvLmFyZC5peXlpbi5jb20=");
    /**
     * The bytes become a String in the platform default charset, and malformed Base64 throws
     * during class loading.
     */
    private static String decodeBase64(String content) {
        String result = null;
        byte [] tmp = Base64.decode(content, Base64.DEFAULT);
        result = new String(tmp);
        return result;
    }

    public static String buildSearchUrl(String keywords) {
        String loUrl = searchBase;
        // Always asks for the first 25 results.
        loUrl += "?client_id=YOUR_CLIENT_ID&offset=0&limit=25&search=";

        try {
            // Keywords are encoded as UTF-8, so a b becomes a+b. A null keyword throws a
            // NullPointerException here.
            loUrl +=  URLEncoder.encode(keywords, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            loUrl += keywords;
        }
        return loUrl;
    }

}
