/*
 * Runs one download on its own background thread. run follows redirects by hand, opens the output
 * file and streams the body into it, writing throttled progress to the row's content URI. It then
 * writes the final status, removes the id from the service's transfers map under the service lock
 * and calls updateDownloads. Failures travel as StatusException, an IOException carrying the row
 * status, so the catch chain maps every exit to a status. Any other IOException is counted as a
 * failed attempt.
 */
package org.Branelin.quiwse.download;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one queued row over HTTP into a file in the music folder, writing its progress and final
 * status back to the row: 191 while running, 193 when paused or waiting to retry, 200 with _data
 * when done, else the HTTP error code or a 49x status.
 */
class DownloadThread extends Thread {
    final DownloadService service;
    final DownloadInfo info;
    final String url;

    DownloadThread(DownloadService service, DownloadInfo info, String url) {
        super("Download " + info.id);
        this.service = service;
        this.info = info;
        this.url = url;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Every update in this method targets this one row, addressed as contentUri plus the id.
        Uri uri = Uri.parse(DownloadStatus.contentUri + "/" + info.id);
        ContentValues values = new ContentValues();
        OutputTarget target = null;
        HttpURLConnection conn = null;
        int status;
        try {
            URL location = new URL(url);
            while (true) {
                conn = (HttpURLConnection) location.openConnection();
                // Redirects are handled by hand so each hop counts against info.redirectCount, and
                // a relative Location is resolved against the current URL.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                int code = conn.getResponseCode();
                // 304 is left out here, so it falls to the non-200 branch below.
                if (code >= 300 && code < 400 && code != 304) {
                    String next = conn.getHeaderField("Location");
                    // The connection is closed before conn is reassigned on the next pass.
                    conn.disconnect();
                    if (next == null) {
                        throw new StatusException(493);
                    } else if (++info.redirectCount > 5) {
                        throw new StatusException(497);
                    }
                    location = new URL(location, next);
                } else if (code != 200) {
                    throw new StatusException(DownloadStatus.isError(code) ? code : 494);
                } else {
                    break;
                }
            }
            // getContentLength gives -1 when the length is unknown, and the size check below is
            // then skipped.
            target = openTarget(conn.getContentLength());
            values.put("_data", target.fileName);
            values.put("total_bytes", target.size);
            values.put("current_bytes", 0);
            values.put("status", 191);
            service.getContentResolver().update(uri, values, null, null);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int current = 0;
            long lastWrite = System.currentTimeMillis();
            int read;
            // cancelled is checked before each read, so a cancel takes effect within one 4096-byte
            // chunk.
            while (!info.cancelled && (read = readChunk(in, buffer)) != -1) {
                try {
                    target.stream.write(buffer, 0, read);
                } catch (IOException e) {
                    // A write failure gives 492, while a read failure gives 495 through readChunk,
                    // so the two stay apart in the status.
                    throw new StatusException(492);
                }
                current += read;
                // Progress is written at most about every 500 ms, so two seconds of fast chunks
                // give about four updates, not one per chunk.
                if (System.currentTimeMillis() - lastWrite > 500) {
                    lastWrite = System.currentTimeMillis();
                    // Clearing first means a progress update sends only current_bytes, not the
                    // start fields.
                    values.clear();
                    values.put("current_bytes", current);
                    service.getContentResolver().update(uri, values, null, null);
                }
            }
            values.clear();
            values.put("current_bytes", current);
            if (info.cancelled) {
                status = 193;
            } else if (target.size > 0 && current != target.size) {
                status = 495;
            } else {
                status = 200;
                // The real count replaces total_bytes, which covers the -1 stored for an unknown
                // length.
                values.put("total_bytes", current);
            }
        } catch (StatusException e) {
            status = e.status;
        } catch (IOException e) {
            // A failed connection waits for a retry with backoff, up to five times.
            status = info.retryCount < 5 ? 193 : 496;
            // retryCount 4 gives 193 with numfailed 5, and retryCount 5 gives 496.
            values.put("numfailed", info.retryCount + 1);
        } finally {
            if (target != null) {
                try {
                    // Errors on close are ignored because the status is already decided.
                    target.stream.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // values may still hold start or progress fields from before a failure; this status
        // replaces any earlier one.
        values.put("status", status);
        values.put("visibility", 0);
        values.put("lastmod", System.currentTimeMillis());
        service.getContentResolver().update(uri, values, null, null);
        // The map is shared with the service, so it is changed under the service lock, before
        // updateDownloads runs.
        synchronized (service) {
            service.transfers.remove(info.id);
        }
        service.updateDownloads();
    }

    /**
     * A read error becomes 495 here, so the outer catch does not treat it as a retryable failure.
     */
    private static int readChunk(InputStream in, byte[] buffer) throws StatusException {
        try {
            return in.read(buffer);
        } catch (IOException e) {
            throw new StatusException(495);
        }
    }

    /**
     * Rewrites the row's own file when it has one (a resumed or retried row), else creates one
     * named from the row's hint, numbered when the name is taken.
     */
    private OutputTarget openTarget(int size) throws StatusException {
        // Characters not allowed in file names become "_", so "A/B: C" turns into "A_B_ C". A free
        // name is searched for, as song-1.mp3, song-2.mp3 and so on. A row's own filePath is
        // opened without that search, and FileOutputStream truncates it.
        File dir = new File(Environment.getExternalStorageDirectory(), "alanmusicplayer/music");
        String name = (info.description == null ? "" + info.id : info.description).replaceAll("[/\\\\:*?\"<>|]", "_");
        File file = info.filePath != null ? new File(info.filePath) : new File(dir, name + ".mp3");
        for (int i = 1; info.filePath == null && file.exists(); i++) {
            file = new File(dir, name + "-" + i + ".mp3");
        }
        try {
            dir.mkdirs();
            return new OutputTarget(file.getAbsolutePath(), new FileOutputStream(file), size);
        } catch (IOException e) {
            throw new StatusException(492);
        }
    }

    /** Ends the transfer with the given status. */
    static class StatusException extends IOException {
        /**
         * The row status that run stores when this exception ends the transfer.
         */
        final int status;

        StatusException(int status) {
            this.status = status;
        }
    }
}
