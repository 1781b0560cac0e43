/*
 * Holds static media helpers: duration text from a localized template, repair of text decoded with
 * the wrong charset, and a chooser to share an audio file. The formatting helper reuses one shared
 * builder, argument array and Formatter on every call. The charset helper reuses one shared
 * encoder and decoder.
 */
package org.Branelin.quiwse.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Formatter;
import java.util.Locale;

import org.Branelin.quiwse.R;

public class MediaUtils {
    private static final StringBuilder sharedBuilder = new StringBuilder();
    private static final Object[] formatArgs = new Object[5];
    private static final Formatter formatter = new Formatter(sharedBuilder, Locale.getDefault());
    private static final CharsetEncoder latin1Encoder = Charset.forName("ISO-8859-1").newEncoder();
    private static final CharsetDecoder gbkDecoder = Charset.forName("GBK").newDecoder();

    /**
     * Durations of an hour or more use the long template. All five values are always filled, and
     * the template picks the ones it needs by position. For example, 3725 seconds gives hours 1,
     * total minutes 62, minutes within the hour 2, total seconds 3725 and seconds within the
     * minute 5.
     */
    public static String formatDuration(Context context, long seconds) {
        String template;
        if (seconds >= 3600) {
            template = context.getString(R.string.durationformatlong);
        } else {
            template = context.getString(R.string.durationformatshort);
        }
        // The builder is cleared first, so the returned string holds only this call's output.
        sharedBuilder.setLength(0);
        formatArgs[0] = Long.valueOf(seconds / 3600);
        formatArgs[1] = Long.valueOf(seconds / 60);
        formatArgs[2] = Long.valueOf((seconds / 60) % 60);
        formatArgs[3] = Long.valueOf(seconds);
        formatArgs[4] = Long.valueOf(seconds % 60);
        return formatter.format(template, formatArgs).toString();
    }

    /**
     * Turns each char back into its Latin-1 byte and decodes those bytes as GBK. This recovers GBK
     * text that was read one byte per character. Input with a char above U+00FF, or bytes that are
     * not valid GBK, throws inside, and the input is returned unchanged.
     */
    public static String fixEncoding(String input) {
        try {
            return gbkDecoder.decode(latin1Encoder.encode(CharBuffer.wrap(input))).toString();
        } catch (Exception e) {
            return input;
        }
    }

    public static void shareSong(Context context, String songTitle, String songPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
        // The stream URI points at the file path directly and is built even if the file does not
        // exist.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(songPath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi, sweetie, I am enjoying a wonderful song \"" + songTitle + "\"" + " from MP3 Music Download, an excellent tool worth a shot!" + " You won't be disappointed after using it! Download Mp3 Music download" + " and Search \"" + songTitle + "\" in search former" + " and download it totally free. Mp3 Music download" + " Link: https://market.android.com/details?id=" + context.getPackageName());
        try {
            context.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Unable to share", Toast.LENGTH_SHORT).show();
        }
    }
}
