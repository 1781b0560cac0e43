/*
 * Matches the service's in-memory download list to the rows of the download status provider,
 * working in passes on a background thread. Each pass starts under the service lock and runs only
 * if pendingUpdate is set. Otherwise the thread unregisters itself, stops the service unless the
 * last pass found work that needs it, sets an alarm for the earliest pending action and exits. A
 * pass queries rows ordered by _id, counts the running ones, then walks rows and list together to
 * delete, update or insert entries. Each insert or update is told whether fewer than three
 * downloads are counted as running. Finally the pass refreshes the notifier and disconnects the
 * connection.
 */
package org.Branelin.quiwse.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;

import org.Branelin.quiwse.util.AppConstants;
import org.Branelin.quiwse.util.NetworkUtils;

class UpdateThread extends Thread {
    final DownloadService service;

    public UpdateThread(DownloadService downloadService) {
        super("Download Service");
        service = downloadService;
    }

    @Override
    public void run() {
        // Background priority, so the sync work yields to the UI.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // These carry the last finished pass's result into the exit branch. If the first check
        // finds no pending request, the thread exits with keepService false, which stops the
        // service, and sets no alarm.
        boolean keepService = false;
        long wakeUp = Long.MAX_VALUE;
        while (true) {
            synchronized (service) {
                // Only the thread stored in service.updateThread may work on the shared list; any
                // other instance throws here.
                if (service.updateThread != this) {
                    throw new IllegalStateException("multiple UpdateThreads in DownloadService");
                } else if (service.pendingUpdate) {
                    // The flag is cleared before the pass, so a request made during the pass sets
                    // it again and causes exactly one more pass.
                    service.pendingUpdate = false;
                } else {
                    service.updateThread = null;
                    if (!keepService) {
                        service.stopSelf();
                    }
                    // wakeUp is a delay relative to now, turned into an absolute time for an
                    // RTC_WAKEUP alarm.
                    if (wakeUp != Long.MAX_VALUE) {
                        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
                        if (alarmManager != null) {
                            Intent intent = new Intent(AppConstants.ACTION_WAKEUP);
                            intent.setClassName(service, DownloadReceiver.class.getName());
                            // The broadcast targets DownloadReceiver by class name and uses
                            // request code 0 and FLAG_ONE_SHOT. For example, wakeUp 60000 fires
                            // one minute after this line runs.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUp + System.currentTimeMillis(), PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_ONE_SHOT));
                        }
                    }
                    // The buffers are only dropped once the thread is unregistered under the lock,
                    // as its last step.
                    service.oldBuffer = null;
                    service.newBuffer = null;
                    return;
                }
            }
            // getNetworkType returns 0 for no connection or for a type other than mobile or Wi-Fi,
            // so only those two count as available.
            boolean networkAvailable = NetworkUtils.getNetworkType(service) != 0;
            long now = System.currentTimeMillis();
            Cursor cursor = service.getContentResolver().query(DownloadStatus.contentUri, null, null, null, "_id");
            // A failed query ends this pass; the loop then runs another pass if one was asked for,
            // or clears updateThread and exits as above.
            if (cursor == null) {
                continue;
            }
            // This first scan counts rows already running, so the "< 3" cap below includes them.
            // Each insert or update that returns true adds one more. With two running, one more
            // start is allowed, after which the cap is 3 and further calls get false.
            int runningCount = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (DownloadStatus.isRunning(cursor.getInt(cursor.getColumnIndex("status")))) {
                    runningCount++;
                }
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            int position = 0;
            // Both results are rebuilt from scratch every pass, so a download that has finished no
            // longer keeps the service or an alarm alive.
            keepService = false;
            wakeUp = Long.MAX_VALUE;
            boolean isAfterLast = cursor.isAfterLast();
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            // Walk the cursor and the in-memory list together; both are ordered by id.
            while (!isAfterLast || position < service.downloads.size()) {
                if (isAfterLast) {
                    // Rows are used up, so each leftover list entry is deleted. The position stays
                    // put because the deletion shifts the next entry into it.
                    service.deleteDownload(position);
                } else {
                    int id = cursor.getInt(idColumn);
                    if (position == service.downloads.size()) {
                        // The row has no list counterpart yet, so it is appended at the end; a
                        // true result counts one more running download.
                        runningCount = service.insertDownload(cursor, position, networkAvailable, now, runningCount < 3) ? runningCount + 1 : runningCount;
                        if (service.needsService(position)) {
                            keepService = true;
                        }
                        // A next action of 0 means immediate work and keeps the service alive. A
                        // positive value is a delay in milliseconds, and the smallest one becomes
                        // wakeUp. Negative values are ignored.
                        long next = service.nextAction(position, now);
                        if (next == 0) {
                            keepService = true;
                        } else if (next > 0 && next < wakeUp) {
                            wakeUp = next;
                        }
                        position++;
                        cursor.moveToNext();
                        isAfterLast = cursor.isAfterLast();
                    } else {
                        int downloadId = service.downloads.get(position).id;
                        if (downloadId < id) {
                            // Ids ascend on both sides, so a smaller list id has no matching row
                            // and is deleted. The position is not advanced, so the next entry is
                            // compared with the same row.
                            service.deleteDownload(position);
                        } else if (downloadId == id) {
                            if (service.updateDownload(cursor, position, networkAvailable, now, runningCount < 3)) {
                                runningCount++;
                            }
                            if (service.needsService(position)) {
                                keepService = true;
                            }
                            long next = service.nextAction(position, now);
                            if (next == 0) {
                                keepService = true;
                            } else if (next > 0 && next < wakeUp) {
                                wakeUp = next;
                            }
                            position++;
                            cursor.moveToNext();
                            isAfterLast = cursor.isAfterLast();
                        } else {
                            // A larger list id means this row is new; it is inserted before that
                            // entry, which keeps the list ordered by id.
                            if (service.insertDownload(cursor, position, networkAvailable, now, runningCount < 3)) {
                                runningCount++;
                            }
                            if (service.needsService(position)) {
                                keepService = true;
                            }
                            long next = service.nextAction(position, now);
                            if (next == 0) {
                                keepService = true;
                            } else if (next > 0 && next < wakeUp) {
                                wakeUp = next;
                            }
                            position++;
                            cursor.moveToNext();
                            isAfterLast = cursor.isAfterLast();
                        }
                    }
                }
            }
            // These steps run only after a full merge; the null-cursor path above skips them.
            service.notifier.refresh();
            service.connection.disconnect();
            cursor.close();
        }
    }
}
