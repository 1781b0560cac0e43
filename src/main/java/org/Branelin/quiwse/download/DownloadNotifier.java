/*
 * Reads download rows through DownloadStatus.contentUri and mirrors them into the notification
 * bar. refresh first posts an ongoing progress notification for each row with status 190 or 191
 * and control 0. It then posts a completion or failure notification for each terminal row whose
 * visibility is not 1, and afterwards writes visibility 1 so each finished row is announced once.
 * Both kinds use the row _id as the notification id, so a finished download's notice replaces its
 * progress notice. Both broadcast to DownloadReceiver with the row URI as data.
 */
package org.Branelin.quiwse.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.HashMap;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.util.AppConstants;

/**
 * Update {@link NotificationManager} to reflect current {@link DownloadService}
 * state.
 */
class DownloadNotifier {

    private final Context context;
    /** Progress of active downloads, keyed by download ID. */
    private final HashMap<String, DownloadProgress> activeDownloads;
    public final NotificationManager notificationManager;

    DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager)
        	this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.activeDownloads = new HashMap<String, DownloadProgress>();
    }

    public void refresh() {
    	showDownloadingNotifications();
    	showCompletedNotifications();
    }
    
    private void showDownloadingNotifications() {
		Cursor cur = context.getContentResolver().query(DownloadStatus.contentUri,
				new String[] { "_id", "title",
					"artist", "current_bytes",
					"total_bytes" },
				"((status=191) OR (status=190))AND(control=0)", null,
					"_id");
		if (cur != null) {
			// The map is rebuilt on every refresh, so downloads that stopped running drop out; it
			// is left untouched when the query returns null.
			activeDownloads.clear();
			cur.moveToFirst();
			// On an empty cursor isAfterLast is already true, so no entries are built and no
			// notifications are posted.
			while (!cur.isAfterLast()) {
				int id = cur.getInt(0);
				int total = cur.getInt(4);
				int current = cur.getInt(3);
				String title = cur.getString(1);
				if (title == null || title.length() == 0) {
					title = "Unknown";
				}
				
				// An id seen again in the same pass adds its bytes into the existing entry through
				// update instead of replacing it.
				if (activeDownloads.containsKey(Integer.toString(id))) {
					activeDownloads.get(Integer.toString(id)).update(title, current, total);
				} else {
					DownloadProgress progress = new DownloadProgress();
					progress.id = id;
					progress.artist = cur.getString(2);
					progress.update(title, current, total);
					activeDownloads.put(Integer.toString(id), progress);
				}
				
				cur.moveToNext();
			}
			cur.close();
			
			for (DownloadProgress progress : activeDownloads.values()) {
				Notification downloadingNotice = new Notification();
				downloadingNotice.icon =  android.R.drawable.stat_sys_download;
				downloadingNotice.flags |= Notification.FLAG_ONGOING_EVENT;
				downloadingNotice.when = progress.id;
	            RemoteViews noticeView = new RemoteViews(context
	                    .getPackageName(), R.layout.item_notify_downloading);
	            noticeView.setTextViewText(R.id.description, progress.artist);
	            noticeView.setTextViewText(R.id.title, progress.title);
	            // The bar turns indeterminate when DownloadProgress has marked the total unknown
	            // with -1.
	            noticeView.setProgressBar(R.id.progress_bar, progress.totalBytes,
	            		progress.currentBytes, progress.totalBytes==-1);
	            noticeView.setTextViewText(R.id.progress_text, formatPercent(progress.totalBytes, progress.currentBytes));
	            downloadingNotice.contentView = noticeView;
	            
                Intent intent = new Intent(AppConstants.ACTION_LIST);
                intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
                intent.setData(Uri.parse(DownloadStatus.contentUri + "/" + progress.id));
                // Every PendingIntent uses request code 0, but the differing data URI keeps them
                // distinct. FLAG_UPDATE_CURRENT therefore only replaces the earlier PendingIntent
                // of the same download.
                downloadingNotice.contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            
	            notificationManager.notify(progress.id, downloadingNotice);
			}
		}
    }
    
    private void showCompletedNotifications() {
		Cursor cur = context.getContentResolver().query(DownloadStatus.contentUri,
				new String[] { "_id", "title",
					"current_bytes", "total_bytes",
					"status", "_data",
					"lastmod" },
				"(status >= '200')AND(visibility<>1)",
					null, "_id");
		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Notification.Builder completedNotice = new Notification.Builder(context).setAutoCancel(true);
				
				String title = cur.getString(1);
				if (title == null || title.length() == 0) {
					title = "Unknown";
				}
				
				Intent intent = null;
				Uri contentUri = Uri.parse(DownloadStatus.contentUri + "/" + cur.getInt(0));
				String contentText;
				// Failed rows open the list with FLAG_ACTIVITY_CLEAR_TOP, while successful rows
				// get ACTION_OPEN on the same row URI.
				if (DownloadStatus.isError(cur.getInt(4))) {
					completedNotice.setSmallIcon(android.R.drawable.stat_notify_error);
					contentText = context.getResources().getString(R.string.notification_download_failed);
					intent = new Intent(AppConstants.ACTION_LIST);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					completedNotice.setSmallIcon(android.R.drawable.stat_sys_download_done);
					contentText = context.getResources().getString(R.string.notification_download_complete);
					intent = new Intent(AppConstants.ACTION_OPEN);
				}
				
				intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
				intent.setData(contentUri);
				completedNotice.setContentTitle(title)
					.setContentText(contentText)
					.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0))
					.setWhen(cur.getLong(6));
				
				notificationManager.notify(cur.getInt(0), completedNotice.build());
                // Mark as notified so it is not shown again.
                ContentValues values = new ContentValues();
                values.put("visibility", Integer.valueOf(1));
                // Written through the row URI with an _id filter, which makes the next refresh's
                // visibility<>1 query skip this row.
                context.getContentResolver().update(intent.getData(), values,
                		"_id==" + cur.getInt(0), null);
				
				cur.moveToNext();
			}
			cur.close();
		}
    }
    
    /**
     * Returns an empty string for a zero, negative or -1 unknown total, and otherwise a truncated
     * percentage. Example: 512 of 2048 gives 512*100/2048 = 25%, computed in long so that large
     * byte counts cannot overflow int.
     */
    private String formatPercent(long max, long progress) {
    	if (max <= 0) return "";
    	else {
    		return String.valueOf(progress * 100 / max) + "%";
    	}
    }
}
