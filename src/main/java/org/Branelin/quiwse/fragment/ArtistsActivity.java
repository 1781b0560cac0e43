/*
 * Lists the device's music artists from the media store in a ListView under an inline banner ad,
 * and opens SongsActivity for the artist that is tapped. onCreate sets up the banner and action
 * bar and then calls loadArtists, which queries the artists and binds them through a
 * SimpleCursorAdapter with an ArtistViewBinder. onDestroy releases the adapter's cursor. A tap
 * sends type "artists" and the row's shown name as key_search.
 */
package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.ads.BannerAdHelper;

public class ArtistsActivity extends Activity implements ListView.OnItemClickListener {
    /**
     * Assigned in onCreate before loadArtists, which needs it for the content resolver;
     * onItemClick uses it to build the intent.
     */
    private Context context;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_activity);
        View mAdsView = findViewById(R.id.AdsView);
        try {
            // A failure to create the banner is only printed, so the artist list is still set up.
            InlineAd inlineAd = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup)mAdsView);
            BannerAdHelper.showBanner(inlineAd, mAdsView);
        } catch (MMException e) {
            e.printStackTrace();
        }
        context = this;
        // The title and up button are set only when an action bar exists.
        if (getActionBar() != null){
            getActionBar().setTitle("Artists");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The shared song_activity layout's lv_song list holds the artist rows.
        listView = (ListView) findViewById(R.id.lv_song);
        loadArtists();
    }

    private void loadArtists(){
        try {

            // _ID is needed for the cursor adapter's row ids, and the track count column rides
            // along for the binder.
            String[] proj = { MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
            // Artists with an empty name are filtered out, and the rest are sorted by ARTIST_KEY.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Artists.ARTIST + " != ''", null,
                    MediaStore.Audio.Artists.ARTIST_KEY);
            // Only the artist name column is bound, into the row_title view of library_row.
            String[] from = new String[] { MediaStore.Audio.Artists.ARTIST};
            int[] to = new int[] {R.id.row_title};

            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.library_row, cursor, from, to, 0);

            adapter.setViewBinder(new ArtistViewBinder(this));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor closes the adapter's media store cursor along with the screen.
        if (listView.getAdapter() != null) {
            ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(null);
        }
    }
    /**
     * Every item reports as handled; the up button finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The artist name is taken from the row's visible row_title text, not from the cursor.
        String artistName = ((TextView) view.findViewById(R.id.row_title)).getText().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // SongsActivity receives type "artists" together with the artist name under key_search.
        bundle.putString("type", "artists");
        bundle.putString("key_search", artistName);
        intent.putExtras(bundle);
        intent.setClass(context, SongsActivity.class);
        startActivity(intent);
    }
}
