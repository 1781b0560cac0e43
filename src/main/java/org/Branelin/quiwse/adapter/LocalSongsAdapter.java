/*
 * Lists songs from a cursor and drives play, share and delete from each row. loadData copies the
 * cursor into LocalSongData arrays at construction and on each changeCursor. Those arrays feed the
 * playlist and the file checks, while getView reads titles and artists straight from the cursor.
 * Row listeners store the chosen row in the selected fields before onMenuItemClick runs, and the
 * delete popup's listeners read the same fields.
 */
package org.Branelin.quiwse.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.download.DownloadContract;
import org.Branelin.quiwse.util.MediaUtils;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.fragment.GenresListActivity;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.PlaySong;
import org.Branelin.quiwse.player.Playlist;

public class LocalSongsAdapter extends SimpleCursorAdapter implements
	PopupMenu.OnMenuItemClickListener {

	final Context context;
	private Cursor cursor;
	/**
	 * The from array: indices 1, 2, 3 and 5 are read as title, artist, album and path, so its
	 * order must match.
	 */
	private final String[] columns;
	private GenresListActivity activity = null;
	/**
	 * Set by LocalMenuClickListener; -1 means no row was chosen, which makes share and delete do
	 * nothing.
	 */
	int selectedId = -1;
	int selectedIndex = -1;
	LocalSongData data = null;
	/**
	 * Replaced by each showDeletePopup call and dismissed by the cancel and delete listeners.
	 */
	PopupWindow popupWindow;
	String selectedTitle;
	String selectedPath;

	public LocalSongsAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, GenresListActivity activity) {
		super(context, layout, cursor, from, to, flags);
		this.context = context;
		this.cursor = cursor;
		this.columns = from;
		this.activity = activity;
		loadData(this.cursor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
				R.layout.songs_row, parent, false);
			holder = new LocalViewHolder(this);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.artistView = (TextView) convertView.findViewById(R.id.tv_artist_name);
			holder.menuButton = convertView.findViewById(R.id.song_menu);
			convertView.setTag(holder);
		} else {
			holder = (LocalViewHolder) convertView.getTag();
		}
		// Positions the cursor on this row before reading; title and artist come from columns[1]
		// and columns[2].
		cursor.moveToFirst();
		cursor.moveToPosition(position);
		holder.titleView.setText(MediaUtils.fixEncoding(cursor.getString(cursor.getColumnIndex(columns[1]))));
		holder.artistView.setText(MediaUtils.fixEncoding(MediaUtils.fixEncoding(cursor.getString(cursor.getColumnIndex(columns[2])))));
		// Listeners are rebuilt on every bind so that a recycled view carries its current
		// position, not the one it was created for.
		holder.menuButton.setOnClickListener(new LocalMenuClickListener(this, position));
		convertView.setOnClickListener(new LocalItemClickListener(this, position));

		return convertView;
	}

	@Override
	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * The parent closes the old cursor and takes the new one and its count, then the cached arrays
	 * are rebuilt from it. A null cursor keeps the previous arrays.
	 */
	@Override
	public void changeCursor(Cursor c) {
		super.changeCursor(c);
		this.cursor = c;
		loadData(this.cursor);
	}

	/**
	 * Replaces data with a new LocalSongData holding every cursor row in order; the id comes from
	 * the MediaStore _ID column, not from columns[0]. For example, a 3-row cursor yields arrays of
	 * length 3, filled as moveToNext walks rows 0 to 2.
	 */
	private void loadData(Cursor cursor) {
		if (cursor != null) {
			cursor.moveToFirst();
			data = new LocalSongData(this);
			data.ids = new int[cursor.getCount()];
			data.titles = new String[cursor.getCount()];
			data.artists = new String[cursor.getCount()];
			data.albums = new String[cursor.getCount()];
			data.paths = new String[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				data.ids[i] = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				data.titles[i] = cursor.getString(cursor.getColumnIndex(columns[1]));
				data.artists[i] = cursor.getString(cursor.getColumnIndex(columns[2]));
				data.albums[i] = cursor.getString(cursor.getColumnIndex(columns[3]));
				data.paths[i] = cursor.getString(cursor.getColumnIndex(columns[5]));
				cursor.moveToNext();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Builds one PlaySong per cached row in cursor order, so a list index equals an adapter
	 * position; with no data the list is empty.
	 */
	final ArrayList<PlaySong> getPlayList() {
		ArrayList<PlaySong> playlist = new ArrayList<>();
		if (data != null) {
			for (int i = 0; i < data.ids.length; i++) {
				playlist.add(new PlaySong(data.titles[i], data.artists[i], data.albums[i], data.paths[i]));
			}
		}
		return playlist;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Every action relies on the selection fields set before the menu opened, and any item,
		// handled or not, returns true as consumed.
		switch (item.getItemId()) {
			case R.id.local_list_play:

				Intent i;
				Playlist playlist = new Playlist(getPlayList(), selectedIndex, false);

				if (PlaybackConnector.instance != null) {

					if (!(new File(data.paths[selectedIndex])).exists()) {
						Toast.makeText(context, R.string.file_not_exit, Toast.LENGTH_SHORT).show();
					} else {
						PlaybackConnector.instance.setPlaylist(playlist);
						PlaybackConnector.instance.setOnline(false);
						i = new Intent();

						Bundle bundle = new Bundle();
						bundle.putBoolean("online", false);
						i.putExtras(bundle);

						i.setClass(context, AudioPlayerFragmentGt.class);

						context.startActivity(i);
					}
				}
				break;
			case R.id.local_list_share:
				if (selectedId != -1) {
					if (!(new File(selectedPath)).exists()) {
						Toast.makeText(context.getApplicationContext(), "The song does not exist", Toast.LENGTH_SHORT).show();
					} else {
						MediaUtils.shareSong(context, selectedTitle, selectedPath);
					}
				}
				break;
			case R.id.local_list_delete:

				if (selectedId != -1) {
					// A missing file shows a toast, yet the popup still opens, and confirming then
					// deletes only the database rows for that path.
					if (!(new File(selectedPath)).exists()) {
						Toast.makeText(context.getApplicationContext(), "The song does not exist", Toast.LENGTH_SHORT).show();
					}
					showDeletePopup(context, activity.getWindow().getDecorView());
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Shows a centered confirmation naming selectedTitle, with cancel and delete wired to
	 * listeners that dismiss the window kept in popupWindow.
	 */
	private void showDeletePopup(Context context, View view) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.poppup_single_delete, (ViewGroup) view, false);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView message = (TextView) popupView.findViewById(R.id.dialog_text_message);
		TextView delete = (TextView) popupView.findViewById(R.id.dialog_text_save);
		TextView cancel = (TextView) popupView.findViewById(R.id.dialog_text_cancel);
		message.setText(selectedTitle + " " + context.getString(R.string.DELETE_SONG));
		cancel.setOnClickListener(new LocalCancelClickListener(this));
		delete.setOnClickListener(new LocalDeleteClickListener(this));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Deletes the file when it exists and tells the playback connector. It then removes rows for
	 * this path from the downloads provider and the MediaStore, even when no file existed, and
	 * ends with the activity's reload.
	 */
	void deleteSong(int selectedId, String selectedPath) {
		File file = new File(selectedPath);
		if (file.exists() && file.isFile()) {
			// If immediate deletion fails, the file is scheduled for deletion when the virtual
			// machine exits.
			if (!file.delete()) {
				file.deleteOnExit();
			}
			if (PlaybackConnector.instance != null) {
				PlaybackConnector.instance.onSongDeleted(selectedPath);
			}
		}
		// The download row is matched by its _data column: selectedId is a media store id.
		context.getContentResolver().delete(DownloadContract.contentUri, "_data=?", new String[]{selectedPath});
		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{selectedPath});
		activity.reload();
	}
}
