/*
 * Holds blocking HTTP helpers and a connectivity check. downloadBitmap and downloadText read a
 * whole response body into memory through 4 KB buffers. fetchPageText reads the body as UTF-8
 * characters. On any Exception they close their streams and return a fallback: null for the bitmap
 * and "" for both text methods. An Error is rethrown after the same cleanup. The AlbumArtTask and
 * LyricsTask callers run them from background threads.
 */
package org.Branelin.quiwse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // This uses the URL's default connection, with no custom headers and no timeouts set.
            bufferedInputStream = new BufferedInputStream(new URL(url).openStream(), 4096);
            ByteArrayOutputStream bitmapData = new ByteArrayOutputStream();
            bufferedOutputStream = new BufferedOutputStream(bitmapData, 4096);
            copyStream(bufferedInputStream, bufferedOutputStream);
            bufferedOutputStream.flush();
            byte[] bitmapBuffer = bitmapData.toByteArray();
            // decodeByteArray returns null when the bytes are not a decodable image, so callers
            // must check for null.
            bitmap = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
            return bitmap;
        } catch (Exception e) {
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
            return bitmap;
        } catch (Throwable error) {
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
            throw error;
        }
    }

    public static String downloadText(String url) {
        HttpURLConnection connection = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A fixed desktop browser User-Agent is sent with text requests.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            connection.setDoInput(true);
            // Only connecting is limited to 5 seconds; reading the body has no timeout set here.
            connection.setConnectTimeout(5000);
            bufferedInputStream = new BufferedInputStream(connection.getInputStream(), 4096);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            bufferedOutputStream = new BufferedOutputStream(data, 4096);
            copyStream(bufferedInputStream, bufferedOutputStream);
            bufferedOutputStream.flush();
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String text = new String(data.toByteArray());
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
            if (connection != null) {
                connection.disconnect();
            }
            return text;
        } catch (Exception e) {
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
            if (connection != null) {
                connection.disconnect();
            }
            return "";
        } catch (Throwable error) {
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
            if (connection != null) {
                connection.disconnect();
            }
            throw error;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies in 4 KB chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        while (true) {
            int numRead = is.read(buf);
            if (numRead != -1) {
                os.write(buf, 0, numRead);
            } else {
                return;
            }
        }
    }

    /**
     * Returns 0 when there is no connection or for other types, 1 for TYPE_MOBILE, and 2 for
     * TYPE_WIFI.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        // Only the active network is considered, so a connected but inactive network still yields
        // 0.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 0;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 0;
    }

    public static String fetchPageText(String url) {
        InputStreamReader reader = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            connection.setDoInput(true);
            reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                StringBuilder builder = new StringBuilder(4096);
                char[] buffer = new char[4096];
                while (true) {
                    int len = reader.read(buffer, 0, 4096);
                    // A read of -1 ends the loop, as does a read of 0, which the len > 0 test also
                    // treats as the end.
                    if (len > 0) {
                        builder.append(buffer, 0, len);
                    } else {
                        String text = builder.toString();
                        closeQuietly(reader);
                        return text;
                    }
                }
            } catch (Exception e) {
                closeQuietly(reader);
                return "";
            } catch (Throwable error) {
                closeQuietly(reader);
                throw error;
            }
        } catch (Exception e2) {
            // Failures to open the connection or stream land here, so an unreachable URL gives "".
            closeQuietly(reader);
            return "";
        } catch (Throwable error) {
            closeQuietly(reader);
            throw error;
        }
    }
}
