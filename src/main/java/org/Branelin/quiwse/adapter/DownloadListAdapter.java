/*
 * Backs a ListView of downloads with cursor rows copied into parallel arrays. getView inflates or
 * reuses item_download rows, fills the text and status icon, and tags the progress views with
 * download id plus a suffix. changeCursor compares ids. If they match in order, it rewrites the
 * arrays and updates tagged views directly through updateViews without notifying the list.
 * Otherwise it reloads through loadRows and calls notifyDataSetChanged. Replaced cursors are
 * closed.
 */
package org.Branelin.quiwse.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.download.DownloadStatus;
import org.Branelin.quiwse.fragment.DownloadTaskFragmentGt;

public class DownloadListAdapter extends BaseAdapter {
	/**
	 * Decoded once in the constructor and shared by every row.
	 */
	private Bitmap onlineIcon = null;
	private Bitmap awayIcon = null;
	private Bitmap errorIcon = null;
	private Cursor cursor = null;
	Context context = null;

	/**
	 * Parallel arrays indexed by row position, all sized to the cursor count, so index i always
	 * refers to the same download.
	 */
	int[] statuses;
	private int[] currentBytes;
	private int[] totalBytes;
	long[] ids;
	private String[] titles;
	int[] controls;
	private String[] artists;
	private String[] albums;
	private ListView listView = null;
	final DownloadTaskFragmentGt fragment;

	public DownloadListAdapter(Context context, Cursor cursor,
			DownloadTaskFragmentGt downloadTaskFragmentGt, ListView listView) {
		this.context = context;
		this.cursor = cursor;
		this.fragment = downloadTaskFragmentGt;
		this.listView = listView;
		loadRows(this.cursor);
		errorIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_download_presence_error);
		onlineIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_download_presence_online);
		awayIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_download_presence_away);
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void changeCursor(Cursor cursor) {
		// The new cursor must be non-null when an old one exists, since isSameCursor calls
		// getCount on it.
		if (isSameCursor(this.cursor, cursor)) {
			this.cursor = cursor;
			updateViews(this.cursor);
		} else {
			// The replaced cursor is closed here unless isSameCursor has already closed it.
			if (this.cursor != null) {
				this.cursor.close();
			}
			this.cursor = cursor;
			loadRows(this.cursor);
		}
	}

	private boolean isSameCursor(Cursor oldCursor, Cursor cursor) {
		// Example: old ids [5,7,9] against new [5,7,9] gives true, against [5,9,7] gives false,
		// and counts of 3 and 4 return false without reading ids.
		if (oldCursor != null && oldCursor.getCount() == cursor.getCount()) {
			long[] oldIds = readIds(oldCursor);
			long[] newIds = readIds(cursor);
			// The old cursor is closed here once its ids are read, whichever way the comparison
			// turns out.
			oldCursor.close();
			return sameIds(oldIds, newIds);
		} else
			return false;
	}

	private boolean sameIds(long[] oldIds, long[] newIds) {
		boolean same = true;
		// Both arrays have equal length because the counts matched; the loop keeps running after a
		// mismatch, but the result stays false.
		for (int i = 0, len = oldIds.length; i < len; i++) {
			if (oldIds[i] != newIds[i])
				same = false;
		}
		return same;
	}

	private long[] readIds(Cursor mCursor) {
		// Leaves the cursor moved, so later readers start again with moveToFirst.
		mCursor.moveToFirst();
		long[] ids = new long[mCursor.getCount()];
		for (int i = 0; i < mCursor.getCount(); i++) {
			ids[i] = mCursor.getLong(mCursor.getColumnIndex("_id"));
			mCursor.moveToNext();
		}
		return ids;
	}

	private void loadRows(Cursor mCursor) {

		if (mCursor != null) {
			mCursor.moveToFirst();
			ids = new long[mCursor.getCount()];
			titles = new String[mCursor.getCount()];
			statuses = new int[mCursor.getCount()];
			currentBytes = new int[mCursor.getCount()];
			totalBytes = new int[mCursor.getCount()];
			controls = new int[mCursor.getCount()];
			artists = new String[mCursor.getCount()];
			albums = new String[mCursor.getCount()];

			for (int i = 0; i < mCursor.getCount(); i++) {
				ids[i] = mCursor.getLong(mCursor.getColumnIndex("_id"));
				titles[i] = mCursor.getString(mCursor.getColumnIndex("title"));
				statuses[i] = mCursor.getInt(mCursor.getColumnIndex("status"));
				currentBytes[i] = mCursor.getInt(mCursor
						.getColumnIndex("current_bytes"));
				totalBytes[i] = mCursor.getInt(mCursor
						.getColumnIndex("total_bytes"));
				controls[i] = mCursor.getInt(mCursor.getColumnIndex("control"));
				artists[i] = mCursor.getString(mCursor.getColumnIndex("artist"));
				albums[i] = mCursor.getString(mCursor.getColumnIndex("album"));

				mCursor.moveToNext();
			}
			// A null cursor skips everything, leaving the previous arrays and count in place.
			notifyDataSetChanged();
		}
	}

	// Refreshes the visible rows in place when the set of downloads is unchanged
	private void updateViews(Cursor mCursor) {

		if (mCursor != null) {
			mCursor.moveToFirst();
			ids = new long[mCursor.getCount()];
			titles = new String[mCursor.getCount()];
			statuses = new int[mCursor.getCount()];
			currentBytes = new int[mCursor.getCount()];
			totalBytes = new int[mCursor.getCount()];
			controls = new int[mCursor.getCount()];
			artists = new String[mCursor.getCount()];
			albums = new String[mCursor.getCount()];

			for (int i = 0; i < mCursor.getCount(); i++) {
				ids[i] = mCursor.getLong(mCursor.getColumnIndex("_id"));
				titles[i] = mCursor.getString(mCursor.getColumnIndex("title"));
				statuses[i] = mCursor.getInt(mCursor.getColumnIndex("status"));
				currentBytes[i] = mCursor.getInt(mCursor
						.getColumnIndex("current_bytes"));
				totalBytes[i] = mCursor.getInt(mCursor
						.getColumnIndex("total_bytes"));
				controls[i] = mCursor.getInt(mCursor.getColumnIndex("control"));
				artists[i] = mCursor.getString(mCursor.getColumnIndex("artist"));
				albums[i] = mCursor.getString(mCursor.getColumnIndex("album"));

				// findViewWithTag compares tags with equals, so the string built here, such as
				// "42mIVIcon", matches the one getView set.
				ImageView mIVIcon = (ImageView) listView.findViewWithTag(ids[i]
						+ "mIVIcon");

				View mDownloadingBlock = listView.findViewWithTag(ids[i]
						+ "mDownloadingBlock");
				TextView mTVErrMsg = (TextView) listView.findViewWithTag(ids[i]
						+ "mTVErrMsg");
				ProgressBar mProgBar = (ProgressBar) listView
						.findViewWithTag(ids[i] + "mProgBar");
				ProgressBar mProgBar2 = (ProgressBar) listView
						.findViewWithTag(ids[i] + "mProgBar2");
				TextView mTVPercent = (TextView) listView.findViewWithTag(ids[i]
						+ "mTVPercent");

				// Rows scrolled off screen have no tagged views; their data is still stored for
				// the next getView.
				if (mIVIcon == null) {
					mCursor.moveToNext();
					continue;
				}

				int status = statuses[i];

				// A status that is not error, waiting or running leaves the current icon
				// unchanged.
				if (DownloadStatus.isError(status)) {
					mIVIcon.setImageBitmap(errorIcon);
				} else if (DownloadStatus.isWaiting(status)) {
					mIVIcon.setImageBitmap(awayIcon);
				} else if (DownloadStatus.isRunning(status)) {
					mIVIcon.setImageBitmap(onlineIcon);
				}

				if (DownloadStatus.isError(status)) {
					mDownloadingBlock.setVisibility(View.GONE);
					mTVErrMsg.setVisibility(View.VISIBLE);
					mTVErrMsg.setText(DownloadStatus.getErrorMessage(
							context.getResources(), status));
				} else {
					mDownloadingBlock.setVisibility(View.VISIBLE);
					mTVErrMsg.setVisibility(View.GONE);
				}

				mTVPercent.setText(formatPercent(totalBytes[i],
						currentBytes[i]));

				// Control 0 shows the first bar; any other value shows the second bar instead.
				if (controls[i] == 0) {
					mProgBar.setVisibility(View.VISIBLE);
					mProgBar2.setVisibility(View.GONE);
					// A total of zero or less means the size is unknown, so the bar spins
					// indeterminately.
					if (totalBytes[i] > 0) {
						mProgBar.setIndeterminate(false);
						mProgBar.setMax(totalBytes[i]);
						mProgBar.setProgress(currentBytes[i]);
					} else {
						mProgBar.setProgress(0);
						mProgBar.setIndeterminate(true);
					}
				} else {
					mProgBar2.setVisibility(View.VISIBLE);
					mProgBar.setVisibility(View.GONE);
					if (totalBytes[i] > 0) {
						mProgBar2.setIndeterminate(false);
						mProgBar2.setMax(totalBytes[i]);
						mProgBar2.setProgress(currentBytes[i]);
					} else {
						mProgBar2.setProgress(0);
						mProgBar2.setIndeterminate(true);
					}
				}

				mCursor.moveToNext();
			}
		}
	}

	@Override
	public int getCount() {
		// Before any non-null cursor is loaded the arrays are null, so the list shows no rows.
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the download's _id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_download, parent, false);
			mHolder = new DownloadViewHolder(this);
			mHolder.titleView = (TextView) convertView.findViewById(R.id.Title);
			mHolder.iconView = (ImageView) convertView.findViewById(R.id.Icon);
			mHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.ProgressBar);
			mHolder.secondaryProgressBar = (ProgressBar) convertView
					.findViewById(R.id.ProgressBar2);
			mHolder.contentView = convertView
					.findViewById(R.id.DownloadingBlock);
			mHolder.errorView = (TextView) convertView.findViewById(R.id.ErrorMsg);
			mHolder.percentView = (TextView) convertView.findViewById(R.id.Percent);
			mHolder.artistView = (TextView) convertView.findViewById(R.id.Artist);
			mHolder.albumView = (TextView) convertView.findViewById(R.id.Album);
			mHolder.menuView = convertView.findViewById(R.id.song_menu);

			convertView.setTag(mHolder);
		} else {
			// Reuses the holder stored on the recycled view when it was first inflated.
			mHolder = (DownloadViewHolder) convertView.getTag();
		}

		mHolder.titleView.setText(titles[position]);
		mHolder.artistView.setText(artists[position]);
		mHolder.albumView.setText(albums[position]);

		// Tags let updateViews find this row's views by download id
		mHolder.iconView.setTag(ids[position] + "mIVIcon");
		mHolder.contentView.setTag(ids[position] + "mDownloadingBlock");
		mHolder.errorView.setTag(ids[position] + "mTVErrMsg");
		mHolder.percentView.setTag(ids[position] + "mTVPercent");
		mHolder.progressBar.setTag(ids[position] + "mProgBar");
		mHolder.secondaryProgressBar.setTag(ids[position] + "mProgBar2");

		// Only the icon is set here; progress, percent and error views are filled by updateViews.
		int status = statuses[position];

		if (DownloadStatus.isError(status)) {
			mHolder.iconView.setImageBitmap(errorIcon);
		} else if (DownloadStatus.isWaiting(status)) {
			mHolder.iconView.setImageBitmap(awayIcon);
		} else if (DownloadStatus.isRunning(status)) {
			mHolder.iconView.setImageBitmap(onlineIcon);
		}

		// New listeners are made on each bind so they carry the row's current position.
		mHolder.menuView.setOnClickListener(new DownloadMenuClickListener(this,
				position));
		convertView.setOnClickListener(new DownloadMenuClickListener(this,
				position));

		return convertView;
	}

	private String formatPercent(long total, long current) {
		// Example: total 200 and current 50 give 100*50/200 = "25%". Using 100L keeps the product
		// in long, and integer division truncates, so 1 of 3 bytes shows "33%".
		return total <= 0 ? "" : String.valueOf(100L * current / total) + "%";
	}
}
