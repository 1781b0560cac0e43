package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.adapter.LocalSongsAdapter;
import org.Branelin.quiwse.ads.BannerAdHelper;

/**
 * Shows the songs of one genre. The ID and name come from the "genres_id" and "genres" extras set
 * by GenresActivity.
 */
public class GenresListActivity extends Activity{
	private ListView songList;	//ListView - Songs
	private int genresId;	//Genres ID
	private Cursor cursor;	//cursor
	
	private final String[] proj = { 
			MediaStore.Audio.Media._ID,		//Music ID
			MediaStore.Audio.Media.TITLE,	//Music Title
			MediaStore.Audio.Media.TITLE_KEY,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ALBUM,	//Album Name
			MediaStore.Audio.Media.ARTIST,	//Artist Name
			MediaStore.Audio.Media.ARTIST_ID,//Artist ID
			MediaStore.Audio.Media.DURATION,	//Music Running Time
			};
		
	    //Setup activity
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.song_activity);
	        //setting action bar
	        if(this.getActionBar() != null){
	            // Placeholder title, replaced by the genre name once the extras are read.
	            this.getActionBar().setTitle("All Songs");
	            this.getActionBar().setDisplayHomeAsUpEnabled(true);
	            
	        }
	        songList = (ListView)findViewById(R.id.lv_song);
			View adsBannerLayout = findViewById(R.id.AdsView);
			InlineAd inlineAd = null;
			// Ad failures are caught so the song list still loads without a banner.
			try{
				// Create the InlineAd instance.
				inlineAd = InlineAd.createInstance("126374", (ViewGroup) adsBannerLayout);
				// Show the banner in the ads layout.
				BannerAdHelper.showBanner(inlineAd, adsBannerLayout);
			}
			catch (MMException e){
				e.printStackTrace();
			}
	        //Get Genres ID
	        genresId = getIntent().getExtras().getInt("genres_id");
	        //Get Genres Name
	        String genresName = getIntent().getExtras().getString("genres");
	        
	        getActionBar().setTitle(genresName);
	        // The query keeps only members over 5000 ms, matching the filter GenresActivity uses
	        // to decide which genres to list.
	        loadSongs();
	    }
	    
	    //load song list
	    private void loadSongs() {
	    	//query songs
	    	cursor = this.getContentResolver().query(	//get information
								MediaStore.Audio.Genres.Members.getContentUri(	//get all member
										"external",	//external device
										genresId),	//Genres ID

								//information for query
								proj,
								
								//select only member which running time > 5 sec
								MediaStore.Audio.Media.DURATION 
									+ ">"
									+ 5000,
										
								//no selection arguments, default sorting
								null,null);

			
			// LocalSongsAdapter decides how these six columns map onto the two views in showTo.
			String[] showFrom= { MediaStore.Audio.Media._ID,
		         			 MediaStore.Audio.Media.TITLE,
		         			 MediaStore.Audio.Media.ARTIST,
		         			 MediaStore.Audio.Media.ALBUM,
		         			 MediaStore.Audio.Media.DURATION,
		         			 MediaStore.Audio.Media.DATA
		         				
		};
			int[] showTo = {R.id.tv_song_name,R.id.tv_artist_name};
			LocalSongsAdapter adapterSongsList = new LocalSongsAdapter( this, R.layout.songs_row, 
	                cursor, showFrom, showTo, 0, this);
			// The adapter reads from cursor, so the cursor stays open until onDestroy.
			songList.setAdapter(adapterSongsList);
	     
		}
			
	/**
	 * Each call runs a new query and replaces both cursor and the adapter.
	 */
	public void reload() {
		// The earlier query's cursor is closed once loadSongs has replaced it.
		Cursor previous = cursor;
		loadSongs();
		if (previous != null) {
			previous.close();
		}
	}
	
		
	
	    //Home button finishes the activity
	    public boolean onOptionsItemSelected(MenuItem item) {
	       super.onOptionsItemSelected(item);
	       switch (item.getItemId()){
	       	case android.R.id.home:
	       		finish();
	       		break;
	       	default:
	       		break;
	       	}
	       return true;
	    }
	    
	    //clear cursor resource
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Closes the cursor that loadSongs last assigned.
	    	cursor.close();
	    }
}
