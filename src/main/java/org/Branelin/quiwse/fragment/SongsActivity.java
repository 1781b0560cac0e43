/*
 * Lists music from the device's external media store, optionally narrowed to one artist or album
 * named in the launching intent. onCreate reads the type and key_search extras, picks an extra
 * WHERE fragment and calls loadSongs. loadSongs queries the store and either binds a SongsAdapter
 * or shows the empty view. reload runs the query again and closes the previous cursor, and
 * onDestroy closes the current one.
 */
package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.adapter.SongsAdapter;
import org.Branelin.quiwse.ads.BannerAdHelper;

public class SongsActivity extends Activity {

	private ListView songList;
	private Cursor cursor;
	private TextView emptyView;
	private Context context;
	private ContentResolver resolver;
	/**
	 * Either empty or an equality test ending in " AND ", so loadSongs can splice it in front of
	 * the duration condition.
	 */
	private String whereClause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_activity);

		context = this;
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		songList = (ListView) findViewById(R.id.lv_song);
		emptyView = (TextView) findViewById(R.id.tv_no_songs);
		View adsView = findViewById(R.id.AdsView);
		try {
			InlineAd inlineAd = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup) adsView);
			BannerAdHelper.showBanner(inlineAd, adsView);
		} catch (MMException e) {
			e.printStackTrace();
		}
		resolver = getContentResolver();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String type = bundle.getString("type");
		String keyName = bundle.getString("key_search");

		if (keyName != null) {
			// sqlEscapeString wraps the name in quotes and doubles any embedded quote, so Don't
			// Stop becomes 'Don''t Stop' and stays inside the literal.
			String artistClause = "artist=" + DatabaseUtils.sqlEscapeString(keyName) + " AND ";
			String albumClause = "album=" + DatabaseUtils.sqlEscapeString(keyName) + " AND ";

			if (type != null) {
				switch (type) {
				// Type "song" ignores keyName, so the empty key_search from the library list
				// selects every song.
				case "song":
					getActionBar().setTitle("All Songs");
                    whereClause = "";
					break;
				case "artists":
                    getActionBar().setTitle(keyName);
                    whereClause = artistClause;
					break;
				case "albums":
                    getActionBar().setTitle(keyName);
                    whereClause = albumClause;
					break;
				}
				// loadSongs runs only when both the type and key_search extras are present.
				loadSongs();
			}
		}

	}

	private void loadSongs() {

		Uri allsongs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATA };

		// With type albums and key Blue, the selection reads title != '' AND is_music = 1 AND
		// album='Blue' AND duration>5000, which also drops clips of 5 seconds or less.
		String select = MediaStore.Audio.Media.TITLE + " != ''" + " AND "
				+ MediaStore.Audio.Media.IS_MUSIC + " = 1" + " AND "
                + whereClause + MediaStore.Audio.Media.DURATION
				+ ">5000";
		// Newest additions come first.
		String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " desc";

		cursor = resolver.query(allsongs, projection, select, null, sortOrder);
		// A null cursor and a cursor with no rows both hide the list behind the empty view.
		if (cursor == null) {
			emptyView.setVisibility(View.VISIBLE);
			songList.setVisibility(View.GONE);
		} else if (!cursor.moveToFirst()) {
			emptyView.setVisibility(View.VISIBLE);
			songList.setVisibility(View.GONE);
		} else {
			SongsAdapter sAdpt;
			sAdpt = new SongsAdapter(context, R.layout.songs_row, cursor,
					new String[] { MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media.ALBUM,
							MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.DATA }, new int[] {
							R.id.tv_song_name, R.id.tv_artist_name }, 0, this,
					songList);
			songList.setAdapter(sAdpt);
		}
	}

	public void reload() {
		// The earlier query's cursor is closed once loadSongs has replaced it.
		Cursor previous = cursor;
		loadSongs();
		if (previous != null) {
			previous.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item; only home also finishes the activity.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest cursor is closed here, because reload closes each earlier one.
		if (cursor != null) {
			cursor.close();
		}
	}
}
