/*
 * Carries out one download-menu action on the provider row at DownloadStatus.contentUri plus "/"
 * plus the download id. Pause and resume write the control column (1 pauses, 0 resumes). Restart
 * deletes the local file and the row, then inserts a new row that copies the row's source and tag
 * columns. Remove deletes the file and the row. The list fragment is refreshed after every action
 * except a restart whose query yields no row.
 */
package org.Branelin.quiwse.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.io.File;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.download.DownloadStatus;
import org.Branelin.quiwse.editer.util.Logger;

/** 菜单监听器 */
class DownloadMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	final DownloadListAdapter adapter;
	private long downloadId = -1;

	public DownloadMenuItemClickListener(DownloadListAdapter adapter, long downloadId) {
		this.adapter = adapter;
		this.downloadId = downloadId;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		ContentValues values = new ContentValues();
		switch (item.getItemId()) {
		case R.id.downloading_item_pause:
			// 暂停下载
			values.put("control", 1);
			adapter.context.getContentResolver().update(Uri.parse(DownloadStatus.contentUri + "/" + downloadId), values, null, null);
			break;
		case R.id.downloading_item_resume:
			// 恢复下载
			values.put("control", 0);
			adapter.context.getContentResolver().update(Uri.parse(DownloadStatus.contentUri + "/" + downloadId), values, null, null);
			break;
		case R.id.downloading_item_restart:
			// 重新下载
			// 首先删除文件 然后重新下载
			Cursor cursor = adapter.context.getContentResolver().query(Uri.parse(DownloadStatus.contentUri + "/" + downloadId), null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					// Exceptions while reading columns or rewriting the row are swallowed, and the
					// finally closes the cursor before the break below.
					try {
						// 删除本地文件
						String filename = cursor.getString(cursor.getColumnIndex("_data"));
						if (filename != null) {
							File file = new File(filename);
							if (file.exists() && file.isFile()) {
								// The result of delete is only logged, so a file that could not be
								// removed does not stop the row from being rewritten.
								Logger.log("de", "" + file.delete());
							}
						}
						// Only these columns are carried into the new row, with control reset to 0
						// so it starts unpaused; _data and the old id are not copied.
						ContentValues vs = new ContentValues();
						vs.put("uri", cursor.getString(cursor.getColumnIndex("uri")));
						vs.put("hint", cursor.getString(cursor.getColumnIndex("hint")));
						vs.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
						vs.put("control", 0);
						vs.put("title", cursor.getString(cursor.getColumnIndex("title")));
						vs.put("artist", cursor.getString(cursor.getColumnIndex("artist")));
						vs.put("album", cursor.getString(cursor.getColumnIndex("album")));
						// 删除
						adapter.context.getContentResolver().delete(Uri.parse(DownloadStatus.contentUri + "/" + downloadId), null, null);
						// 重新下载
						adapter.context.getContentResolver().insert(DownloadStatus.contentUri, vs);
					} catch (Exception e) {
					} finally {
						cursor.close();
					}
					// The break is reached only when a row was found, so only then does
					// refresh run.
					break;
				}
				// Reached only when the query returned no row, because the found-row path closes
				// the cursor in its finally and breaks out first.
				cursor.close();
			}
			// 找不到任务时不刷新列表
			return true;
		case R.id.downloading_item_remove:
			// Remove reuses the cursor variable declared in the restart case, which compiles
			// because all switch cases share one scope. If no row is found, nothing is deleted and
			// the list is still refreshed.
			cursor = adapter.context.getContentResolver().query(Uri.parse(DownloadStatus.contentUri + "/" + downloadId), null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					String filename = cursor.getString(cursor.getColumnIndex("_data"));
					if (filename != null) {
						File file = new File(filename);
						if (file.exists() && file.isFile()) {
							Logger.log("de", "" + file.delete());
						}
					}
					// 删除任务
					adapter.context.getContentResolver().delete(Uri.parse(DownloadStatus.contentUri + "/" + downloadId), null, null);
				}
				cursor.close();
			}
		}
		adapter.fragment.refresh();
		return true;
	}
}
