/*
 * Holds the search results shown in a list and reacts to their popup menu. getView fills rows
 * through SearchViewHolder and attaches listeners that write selectedPosition and selectedSong
 * before onMenuItemClick reads them. Download either inserts a row into the download provider at
 * once or, for "sgou" results, first runs a ResolveTask whose onTrack callback inserts the same
 * kind of row.
 */
package org.Branelin.quiwse.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.download.DownloadStatus;
import org.Branelin.quiwse.fragment.AudioPlayerFragmentGt;
import org.Branelin.quiwse.player.PlaySong;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.player.Playlist;
import org.Branelin.quiwse.search.ResolveTask;
import org.Branelin.quiwse.search.SearchSong;
import org.Branelin.quiwse.search.TrackCallback;

public class SearchResultAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener, TrackCallback {
	final Context context;
	/** 存储搜索结果 */
	private final List<SearchSong> songs = new LinkedList<>();

	public SearchResultAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	/**
	 * Returns null instead of throwing for an out-of-range position, and getView skips binding in
	 * that case.
	 */
	public SearchSong getSong(int position) {
		SearchSong song = null;
		try {
			song = songs.get(position);
		} catch (Exception e) {
		}
		return song;
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	final ArrayList<PlaySong> getSongList() {
		ArrayList<PlaySong> playlist = new ArrayList<>();
		for (SearchSong song : songs) {
			// Each SearchSong is added directly, so every result also serves as a PlaySong.
			playlist.add(song);
		}
		return playlist;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new view gets a holder stored as its tag; a recycled view reuses its own.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
			SearchViewHolder holder = new SearchViewHolder(this);
			holder.titleView = (TextView) view.findViewById(R.id.tv_songname);
			holder.artistView = (TextView) view.findViewById(R.id.tv_songartist);
			holder.sizeView = (TextView) view.findViewById(R.id.tv_songsize);
			holder.menuView = view.findViewById(R.id.song_menu);
			view.setTag(holder);
		}
		SearchViewHolder holder = (SearchViewHolder) view.getTag();
		SearchSong song = getSong(position);
		if (song != null) {
			holder.titleView.setText(song.title);
			holder.artistView.setText((song.artist != null && song.artist.length() > 0) ? song.artist : context.getResources().getString(R.string.UNKNOWN_ARTIST));
			// A size of exactly "0" hides the size view; any other value, null included, is shown.
			if (song.size != null && song.size.equals("0")) {
				holder.sizeView.setVisibility(View.GONE);
			} else {
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.sizeView.setText(song.size);
			}
			holder.menuView.setOnClickListener(new SearchMenuClickListener(this, position));
			view.setOnClickListener(new SearchPlayClickListener(this, position));
		}
		return view;
	}

	/** 缓存搜索信息 */
	public void addSong(SearchSong song) {
		songs.add(song);
		notifyDataSetChanged();
	}

	public void clearSongs() {
		songs.clear();
		notifyDataSetChanged();
	}

	/**
	 * Written by the row listeners just before a menu or play action; they hold -1 and null until
	 * the first click.
	 */
	int selectedPosition = -1;
	SearchSong selectedSong;
	PopupMenu popupMenu = null;

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search_list_play: {
			Playlist playlist = new Playlist(getSongList(), selectedPosition, true);
			if (PlaybackConnector.instance != null) {
				PlaybackConnector.instance.setOnline(true);
				PlaybackConnector.instance.setPlaylist(playlist);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("online", true);
				intent.putExtras(bundle);
				intent.setClass(context, AudioPlayerFragmentGt.class);
				context.startActivity(intent);
			}
			break;
		}
		case R.id.search_list_download: {
			// 获取单曲视图信息
			String songName = selectedSong.title;
			String artist = selectedSong.artist;
			String album = selectedSong.album;
			String url = selectedSong.url;
			String lyric = selectedSong.lyric;
			// A missing artist or album becomes "unknown" before the decode checks and the hint
			// use them.
			if (artist == null) {
				artist = "unknown";
			}
			if (album == null) {
				album = "unknown";
			}
			if ("sgou".equals(selectedSong.source)) {
				// Each sgou download creates a new cached thread pool for its ResolveTask. The
				// parameters go in the order url, title, artist, album, source, matching the
				// indexes onTrack reads.
				new ResolveTask(this).executeOnExecutor(Executors.newCachedThreadPool(), new String[] { url, songName, artist, album, selectedSong.source });
			} else {
				try {
					// Names without a % are passed through URLDecoder with gb2312, which for
					// example turns "My+Song" into "My Song". Names containing % are kept as they
					// are. If the charset is unsupported, decoding stops and the remaining names
					// stay as they were.
					if (!songName.contains("%")) {
						songName = URLDecoder.decode(songName, "gb2312");
					}
					if (!artist.contains("%")) {
						artist = URLDecoder.decode(artist, "gb2312");
					}
					if (!album.contains("%")) {
						album = URLDecoder.decode(album, "gb2312");
					}
				} catch (UnsupportedEncodingException e) {
				}
				// The new row starts with control 0 (not paused) and a hint of title-artist, for
				// example "Song-unknown" when no artist was given.
				ContentValues values = new ContentValues();
				values.put("title", songName);
				values.put("artist", artist);
				values.put("album", album);
				values.put("lyric", lyric);
				values.put("control", 0);
				values.put("uri", url);
				values.put("mimetype", "audio/mp3");
				values.put("hint", songName + "-" + artist);
				// A null uri from insert is reported as a database failure; otherwise the toast
				// names the song.
				if (context.getContentResolver().insert(DownloadStatus.contentUri, values) == null) {
					Toast.makeText(context, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, context.getString(R.string.INFO_DOWNLOAD_STARTED, songName), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		}
		return true;
	}

	@Override
	public void onTrack(String... data) {
		// Reads the first four strings as url, title, artist and album, decodes them as in the
		// direct download path, and stores an empty lyric.
		String url = data[0];
		String songName = data[1];
		String artist = data[2];
		String album = data[3];
		try {
			if (!songName.contains("%")) {
				songName = URLDecoder.decode(songName, "gb2312");
			}
			if (!artist.contains("%")) {
				artist = URLDecoder.decode(artist, "gb2312");
			}
			if (!album.contains("%")) {
				album = URLDecoder.decode(album, "gb2312");
			}
		} catch (UnsupportedEncodingException e) {
		}
		ContentValues values = new ContentValues();
		values.put("title", songName);
		values.put("artist", artist);
		values.put("album", album);
		values.put("lyric", "");
		values.put("control", 0);
		values.put("uri", url);
		values.put("mimetype", "audio/mp3");
		values.put("hint", songName + "-" + artist);
		if (context.getContentResolver().insert(DownloadStatus.contentUri, values) == null) {
			Toast.makeText(context, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, context.getString(R.string.INFO_DOWNLOAD_STARTED, songName), Toast.LENGTH_LONG).show();
		}
	}
}
