/*
 * Backs the RecyclerView of downloaded songs by copying rows from a cursor, or taking a supplied
 * SongData, into parallel arrays of ids, titles, artists, albums and paths that every bind and
 * action indexes by position. The constructor fixes one of two modes. Normal mode shows play and
 * menu buttons and routes menu items through onMenuItemClick. Selection mode shows checkboxes
 * backed by checkedItems and sends the checked songs to FileDeleteTask, while onStart and onFinish
 * toggle the fragment's loading view and reload the list.
 */
package org.Branelin.quiwse.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.cleanup.CleanupListener;
import org.Branelin.quiwse.cleanup.FileDeleteTask;
import org.Branelin.quiwse.download.DownloadContract;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.fragment.MyDownloadFragmentGt;
import org.Branelin.quiwse.player.PlaySong;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.Playlist;

public class MyDownloadAdapter extends RecyclerView.Adapter implements PopupMenu.OnMenuItemClickListener, CleanupListener {
	/** 本地已下载歌曲数据集 **/
	SongData songData = null;
	private Cursor cursor = null;
	Context context = null;
	/**
	 * -1 means no song is selected; share and delete do nothing while it stays -1.
	 */
	int selectedId = -1;
	int selectedIndex = -1;
	private boolean selectionMode = false;
	/**
	 * One flag per SongData row, allocated only by the selection-mode constructor; its length must
	 * match the arrays it is paired with in deleteChecked and bindItemViewHolder.
	 */
	boolean[] checkedItems = null;
	/** popup menu 和 delete dialog */
	PopupMenu popupMenu = null;
	/**
	 * A new window is created for each delete confirmation; isPopupShowing and dismissPopup act on
	 * the most recent one.
	 */
	PopupWindow popupWindow;
	String songTitle;
	String songPath;
	final MyDownloadFragmentGt fragment;

	/** 供删除确认监听器调用私有的删除方法 **/
	static void deleteSongAt(MyDownloadAdapter adapter, int id, String path) {
		adapter.deleteSong(id, path);
	}

	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
		bindItemViewHolder((SongViewHolder) holder, position);
	}

	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * In normal mode checkedItems stays null, so countChecked, setAllChecked and deleteChecked
	 * must not run.
	 */
	public MyDownloadAdapter(Context context, Cursor cursor, MyDownloadFragmentGt fragment) {
		// loadCursor fills songData and notifies the view; with a null cursor songData stays null
		// and getItemCount returns 0.
		this.context = context;
		this.cursor = cursor;
		selectionMode = false;
		this.fragment = fragment;
		loadCursor(cursor);
	}

	public MyDownloadAdapter(Context context, SongData data, MyDownloadFragmentGt fragment) {
		// With no data the checked array is empty; otherwise it gets one unchecked slot per song
		// id.
		if (data == null) {
			songData = new SongData(this);
			checkedItems = new boolean[0];
		} else {
			songData = data;
			checkedItems = new boolean[songData.ids.length];
		}
		this.context = context;
		selectionMode = true;
		this.fragment = fragment;
		// A new boolean array is all false, so this reports zero selected when the mode starts.
		fragment.setSelectedCount(countChecked());
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * A null cursor leaves the previous songData in place, since loadCursor skips null.
	 */
	public void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		loadCursor(cursor);
	}

	public SongData getSongData() {
		return songData;
	}

	public void deleteChecked() {
		ArrayList<String> paths = new ArrayList<>();
		ArrayList<Integer> ids = new ArrayList<>();
		// Paths and ids are collected at the same indexes so the task receives matching lists. For
		// example, flags [false, true, true] send paths[1], paths[2] and ids[1], ids[2].
		for (int i = 0; i < checkedItems.length; i++) {
			if (checkedItems[i]) {
				paths.add(songData.paths[i]);
				ids.add(songData.ids[i]);
			}
		}
		new FileDeleteTask(this, context, fragment, paths, ids).execute("");
	}

	public void setAllChecked(boolean allChecked) {
		for (int i = 0; i < checkedItems.length; i++) {
			checkedItems[i] = allChecked;
		}
		fragment.setSelectedCount(countChecked());
		notifyDataSetChanged();
	}

	/**
	 * Example: flags [true, false, true] give 2.
	 */
	final int countChecked() {
		int count = 0;
		for (boolean b : checkedItems) {
			if (b) {
				count++;
			}
		}
		return count;
	}

	/**
	 * One PlaySong is built per row in row order, so a row's position is also its index in the
	 * playlist handed to Playlist.
	 */
	final ArrayList<PlaySong> getPlaylist() {
		ArrayList<PlaySong> playlist = new ArrayList<>();
		if (songData != null) {
			for (int i = 0; i < songData.ids.length; i++) {
				playlist.add(new PlaySong(songData.titles[i], songData.artists[i], songData.albums[i], songData.paths[i]));
			}
		}
		return playlist;
	}

	/** 加载数据 */
	private void loadCursor(Cursor cursor) {
		if (cursor != null) {
			// The cursor is rewound first so copying starts at row 0 even if it was moved earlier.
			// Slot i of each array then receives row i, keeping the cursor's order.
			cursor.moveToFirst();
			songData = new SongData(this);
			songData.ids = new int[cursor.getCount()];
			songData.titles = new String[cursor.getCount()];
			songData.artists = new String[cursor.getCount()];
			songData.albums = new String[cursor.getCount()];
			songData.paths = new String[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				songData.ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
				songData.titles[i] = cursor.getString(cursor.getColumnIndex("title"));
				songData.artists[i] = cursor.getString(cursor.getColumnIndex("artist"));
				songData.albums[i] = cursor.getString(cursor.getColumnIndex("album"));
				songData.paths[i] = cursor.getString(cursor.getColumnIndex("_data"));
				cursor.moveToNext();
			}
			notifyDataSetChanged();
		}
	}

	public SongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_mydownloads, parent, false);
		return new SongViewHolder(this, view);
	}

	public void bindItemViewHolder(SongViewHolder holder, final int position) {
		if (selectionMode) {
			holder.playButton.setVisibility(View.GONE);
			holder.menuButton.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(checkedItems[position]);
		} else {
			// Only normal mode makes the row itself start playback; selection mode sets no row
			// listener here.
			holder.getItemView().setOnClickListener(new PlayClickListener(this, position));
			holder.playButton.setVisibility(View.VISIBLE);
			// Selected, activated and text-color state are reset because a recycled holder may
			// still carry them from another row.
			holder.playButton.setSelected(false);
			holder.playButton.setActivated(false);
			holder.menuButton.setSelected(false);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
			holder.artistView.setTextColor(context.getResources().getColor(R.color.white));
			holder.menuButton.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.titleView.setText(songData.titles[position]);
		holder.artistView.setText(songData.artists[position]);
		// Menu and checkbox listeners are rebuilt on every bind so that they carry the current
		// position.
		holder.menuButton.setOnClickListener(new MenuClickListener(this, position));
		holder.checkBox.setOnClickListener(new CheckClickListener(this, holder, position));
	}

	@Override
	public int getItemCount() {
		// Titles are counted because all SongData arrays are filled to the same size; null data or
		// null titles count as 0.
		if (songData == null) {
			return 0;
		}
		if (songData.titles == null) {
			return 0;
		}
		return songData.titles.length;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.local_list_play: {
			// Play uses selectedIndex, while share and delete use selectedId, songPath and
			// songTitle. These must be set before the menu is shown.
			Playlist playlist = new Playlist(getPlaylist(), selectedIndex, false);
			// With no PlaybackConnector instance, the play item does nothing.
			if (PlaybackConnector.instance != null) {
				// The file is checked before the playlist is handed over, so a missing file only
				// shows a toast and the connector is left untouched.
				if (!(new File(songData.paths[selectedIndex])).exists()) {
					Toast.makeText(context, R.string.file_not_exit, Toast.LENGTH_SHORT).show();
				} else {
					PlaybackConnector.instance.setPlaylist(playlist);
					PlaybackConnector.instance.setOnline(false);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("online", false);
					intent.putExtras(bundle);
					intent.setClass(context, AudioPlayerFragmentGt.class);
					context.startActivity(intent);
				}
			}
			break;
		}
		case R.id.local_list_share:
			if (selectedId != -1) {
				if (!new File(songPath).exists()) {
					Toast.makeText(context.getApplicationContext(), "The song does not exist", Toast.LENGTH_SHORT).show();
				} else {
					shareSong();
				}
			}
			break;
		case R.id.local_list_delete:
			if (selectedId != -1) {
				// A missing file still leads to the confirmation, because deleting also clears the
				// download record and the media entry.
				if (!new File(songPath).exists()) {
					Toast.makeText(context.getApplicationContext(), "The song does not exist", Toast.LENGTH_SHORT).show();
				}
				showDeletePopup(context, fragment.getWindow().getDecorView());
			}
			break;
		}
		return true;
	}

	private void showDeletePopup(Context context, View rootView) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The decor view is passed only for layout params, with attachToRoot false; the popup
		// window holds the inflated layout.
		View layout = inflater.inflate(R.layout.poppup_single_delete, (ViewGroup) rootView, false);
		// 创建 popup window
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// dialog 相关
		TextView message = (TextView) layout.findViewById(R.id.dialog_text_message);
		TextView save = (TextView) layout.findViewById(R.id.dialog_text_save);
		TextView cancel = (TextView) layout.findViewById(R.id.dialog_text_cancel);
		message.setText(songTitle + " " + context.getString(R.string.DELETE_SONG));
		cancel.setOnClickListener(new DismissClickListener(this));
		save.setOnClickListener(new DismissDeleteClickListener(this));
		// 允许点击外部取消pop
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 显示popWindow 这里就相对于一个dialog
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	/** 分享歌名 还没加封面图片 */
	private void shareSong() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
		// The stream is a file uri built from songPath, and the song title is placed in the share
		// text.
		Uri uri = Uri.fromFile(new File(songPath));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				"Hi, sweetie, I am enjoying a wonderful song \"" + songTitle + "\" from MP3 Music Download, an excellent tool worth a shot! " + "You won't be disappointed after using it! Download Mp3 Music download and Search \"" + songTitle
						+ "\" in search former and download it totally free. " + "Mp3 Music download Link: https://market.android.com/details?id=" + context.getPackageName());
		// If starting the chooser throws ActivityNotFoundException, a toast is shown instead.
		try {
			context.startActivity(Intent.createChooser(shareIntent, "Share via"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Unable to share", Toast.LENGTH_SHORT).show();
		}
	}

	/** 删除歌曲 **/
	private void deleteSong(int id, String path) {
		// If delete fails, the file falls back to deleteOnExit, and the fragment is told about the
		// path whenever a file was there. The download row (by id) and the media entry (by path)
		// are deleted either way, and then the fragment reloads its query.
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			if (!file.delete()) {
				file.deleteOnExit();
			}
			fragment.onSongDeleted(path);
		}
		// 下载记录和媒体库删除
		context.getContentResolver().delete(Uri.parse(DownloadContract.contentUri + "/" + id), null, null);
		// MediaStore rows are matched on their DATA column, with the path passed as a selection
		// argument.
		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[] { path });
		fragment.loadQuery();
	}

	/** 判断了 popup windows是否显示在前台 **/
	public boolean isPopupShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	public void dismissPopup() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	@Override
	public void onStart() {
		fragment.getLoadingView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinish() {
		// After the task ends, the list is reloaded and redrawn, and then selection mode is left.
		fragment.getLoadingView().setVisibility(View.GONE);
		fragment.loadQuery();
		notifyDataSetChanged();
		fragment.exitSelectionMode();
	}
}
