package org.Branelin.quiwse.download;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.util.AppConstants;

/**
 * Status codes: 190 and 191 are running, 192 and 193 are waiting, 2xx is success, and 4xx or 5xx
 * is error. Terminal means success or error, so 3xx codes are not terminal.
 */
public class DownloadStatus implements BaseColumns
{
    /**
     * This uri uses the ".mdq" authority, which is separate from the ".mdd" provider.
     */
    public static final Uri contentUri = Uri.parse("content://"
            + AppConstants.packageName + ".mdq/mdq");

    /**
     * Returns whether the download is being executed (status 191 or 190).
     */
    public static boolean isRunning(int status) {
        return status == 191 || status == 190;
    }

    /**
     * Returns whether the download is waiting (status 192 or 193).
     */
    public static boolean isWaiting(int status) {
        return (status == 192 || status == 193);
    }
    
    /**
     * Returns whether the download has terminated and completed successfully.
     */
    public static boolean isSuccess(int status) {
        return (status >= 200 && status < 300);
    }

    /**
     * Returns whether the status is an error (i.e. 4xx or 5xx).
     */
    public static boolean isError(int status) {
        return (status >= 400 && status < 600);
    }

    /**
     * Returns whether the status is a server error (i.e. 5xx).
     */
    private static boolean isServerError(int status) {
        return (status >= 500 && status < 600);
    }

    /**
     * Returns whether the download has completed (either with success or
     * error).
     */
    public static boolean isTerminalStatus(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    /**
     * Get the resource string corresponding to a download completion status.
     */
    public static String getErrorMessage(Resources r, int statusCode) {
        // Every 5xx code maps to one server-error string before the switch is reached.
        if (isServerError(statusCode)) {
            return r.getString(R.string.SERVER_ERROR);
        }

        switch (statusCode) {
            case 400:
                return r.getString(R.string.STATUS_BAD_REQUEST);

            case 406:
                return r.getString(R.string.STATUS_NOT_ACCEPTABLE);

            case 411:
                return r.getString(R.string.STATUS_LENGTH_REQUIRED);

            case 412:
                return r.getString(R.string.STATUS_PRECONDITION_FAILED);

            case 490:
                return r.getString(R.string.STATUS_CANCELED);

            case 491:
                return r.getString(R.string.STATUS_UNKNOWN_ERROR);

            case 492:
                return r.getString(R.string.STATUS_FILE_ERROR);

            case 493:
                return r.getString(R.string.STATUS_UNHANDLED_REDIRECT);

            case 494:
                return r.getString(R.string.STATUS_UNHANDLED_HTTP_CODE);

            case 495:
                return r.getString(R.string.STATUS_HTTP_DATA_ERROR);

            case 496:
                return r.getString(R.string.STATUS_HTTP_EXCEPTION);

            case 497:
                return r.getString(R.string.STATUS_TOO_MANY_REDIRECTS);

            // All other codes, including 2xx, get this fixed text instead of a resource string.
            default:
                return "Fatal Error";
        }
    }
}
