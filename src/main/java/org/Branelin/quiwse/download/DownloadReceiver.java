/*
 * Handles four broadcast actions for downloads. A wakeup starts the download service. An open
 * action reads the row named by the intent's data URI and launches a viewer for its file and MIME
 * type, while a list action opens DownloadTaskFragmentGt. A move action copies each row with
 * status 200 into the table behind DownloadContract.contentUri, deletes the queue row, broadcasts
 * download_complete and posts a completion notification whose tap sends an open action back to
 * this receiver.
 */
package org.Branelin.quiwse.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.util.AppConstants;
import org.Branelin.quiwse.fragment.DownloadTaskFragmentGt;

public class DownloadReceiver extends BroadcastReceiver{
	@Override	
	public void onReceive(final Context context, final Intent intent){
		// A broadcast without an action throws a NullPointerException here.
		if ( intent.getAction().equals(AppConstants.ACTION_WAKEUP)){
			Intent serviceIntent = new Intent(context,
					org.Branelin.quiwse.download.DownloadService.class);
			
			context.startService(serviceIntent);
		} else if (intent.getAction().equals(AppConstants.ACTION_OPEN)
				|| intent.getAction().equals(AppConstants.ACTION_LIST)){
			Cursor cursor = context.getContentResolver().query(intent.getData(),
					null, null, null, null);
			
			if (cursor!= null){
				try {            
					// An empty result does nothing, and the cursor is still closed in the finally
					// block.
					if (cursor.moveToFirst()) {        
						if (intent.getAction().equals(AppConstants.ACTION_OPEN)){
							int filenameIndex = cursor
							.getColumnIndexOrThrow("_data");								
							int mimetypeIndex = cursor
							.getColumnIndexOrThrow("mimetype");	
							
							String filename = cursor.getString(filenameIndex);
							String mimetype = cursor.getString(mimetypeIndex);	
												
							Uri path = Uri.parse(filename);
							// If there is no scheme, then it must be a file
							if (path.getScheme() == null) {
								path = Uri.fromFile(new File(filename));
							}
							Intent activityIntent = new Intent(Intent.ACTION_VIEW);
							activityIntent.setDataAndType(path, mimetype);
							 // The new-task flag is needed because the activity is started from a
							 // receiver context, not from an activity.
							 activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(activityIntent);
							} catch (ActivityNotFoundException ex) {
								
							}
						} else {
							Intent activityIntent = new Intent(context, DownloadTaskFragmentGt.class);
							// With CLEAR_TOP, an instance already on the stack is brought forward
							// and everything above it is cleared.
							activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activityIntent.putExtra("download_notification", true);
							context.startActivity(activityIntent);
						}
					}
					
				} finally {
					cursor.close();
					
				}
			}
		} else if (intent.getAction().equals(AppConstants.ACTION_MOVE)) {
			NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			ContentResolver cr = context.getContentResolver();
			// Rows with any other status stay in the queue.
			String where = "status=200";
			Cursor cursor = cr.query(intent.getData(), null, where , null, null);
			if (cursor != null) {
				try {
					// On an empty cursor this leaves it after the last row, so the loop body never
					// runs.
					cursor.moveToFirst();
					
					while ( !cursor.isAfterLast()) {
						ContentValues values = new ContentValues();
						String uri = cursor
								.getString(cursor
										.getColumnIndex("uri"));
						values.put("uri", uri);
						values.put(
								"_data",
								cursor.getString(cursor
										.getColumnIndex("_data")));
						values.put(
								"mimetype",
								cursor.getString(cursor
										.getColumnIndex("mimetype")));
						values.put(
								"lastmod",
								cursor.getLong(cursor
										.getColumnIndex("lastmod")));						
						values.put(
								"artist",
								cursor.getString(cursor
										.getColumnIndex("artist")));
						values.put(
								"album",
								cursor.getString(cursor
										.getColumnIndex("album")));
						values.put(
								"lyric",
								cursor.getString(cursor
										.getColumnIndex("lyric")));
						values.put(
								"title",
								cursor.getString(cursor
										.getColumnIndex("title")));
						// Single quotes in the uri are doubled so the literal stays valid, e.g.
						// it's becomes 'it''s'. The cursor only shows that the query ran; its rows
						// are not read.
						Cursor cursorQ = cr.query(DownloadContract.contentUri,
								null, "uri='"
										+ uri.replaceAll("'", "''") + "'", null,
								null);
						if (cursorQ != null) {
							cursorQ.moveToFirst();
							cursorQ.close();
							Uri moved = cr.insert(DownloadContract.contentUri, values);
							context.sendBroadcast(new Intent(
									"download_complete"));
						
							// The item URI is rebuilt from the row's _id, so only this row is
							// deleted whatever URI was queried.
							Uri deleteUri = ContentUris.withAppendedId(
									DownloadStatus.contentUri,
									cursor.getLong(cursor
											.getColumnIndexOrThrow("_id")));

							cr.delete(deleteUri, null, null);

							if (noti != null) {
								// Reposted so that a tap opens the moved row; the queue row is gone.
								Intent open = new Intent(AppConstants.ACTION_OPEN, moved);
								open.setClassName(context, DownloadReceiver.class.getName());
								// Each moved row has a different data URI, so each notification
								// gets its own PendingIntent even though the request code is
								// always 0.
								Notification complete = new Notification.Builder(context).setContentTitle(values.getAsString("title"))
										.setContentText(context.getString(R.string.notification_download_complete))
										.setContentIntent(PendingIntent.getBroadcast(context, 0, open, 0)).build();
								complete.icon = android.R.drawable.stat_sys_download_done;	
								complete.flags |= Notification.FLAG_AUTO_CANCEL;
								// The queue row's _id, read as an int, is the notification id, so
								// it replaces any notification already posted under that id.
								noti.notify(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), complete);
							}
						}
						cursor.moveToNext();
					}
				} finally {
					cursor.close();
				}
			}
		}
	}
}
