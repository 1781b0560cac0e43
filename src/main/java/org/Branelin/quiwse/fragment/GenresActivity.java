package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.Branelin.quiwse.R;

 /**
  * Lists genres that have at least one member longer than five seconds. Clicking a row opens
  * GenresListActivity with that genre's ID and name.
  */
 public class GenresActivity extends Activity implements OnItemClickListener{

	 private ListView genreList;	//ListView
	 /**
	  * Parallel to the list rows: index i holds the genre ID shown at ListView position i, as read
	  * in onItemClick.
	  */
	 private int[] arrGenresId;		//Genres ID list
	 private Context mContext;		//Context
	 
	    //Method in Creating
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.song_activity);
	        mContext = this;
	        
	        //setting action bar
	        if(this.getActionBar() != null){
	            this.getActionBar().setTitle("Genres");
	            this.getActionBar().setDisplayHomeAsUpEnabled(true);
	        }
	        
	        genreList = (ListView)this.findViewById(R.id.lv_song);
	        loadGenres();
	    }

    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a first launch loads twice (onCreate, then onResume) and every
        // load rebuilds the adapter.
        loadGenres();
    }
     
  //load genres
	    private void loadGenres(){
	        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	         
			int[] arrGenresIdTemp;	//Temporary array for genres List;
			int[] arrGenresIdWithSongs;	//Temporary array for genres having members;
			String[] arrGenreNameTemp;	//Temporary array for genres Name;
			int countTemp = 0;	//Count
			
			//Get content resolver
	        ContentResolver resolver = getContentResolver();
			
	        //Sorting genres by alphabet
	        String orderBy = MediaStore.Audio.Genres.DEFAULT_SORT_ORDER;
	        
			//Define query
			String[] mProjection = {MediaStore.Audio.Genres._ID,	//Genres ID
									MediaStore.Audio.Genres.NAME};	//Genres Name
			// Genres with an empty name are dropped by the query. Whitespace-only names still pass
			// and are relabelled below.
			String mSelectionClause = MediaStore.Audio.Genres.NAME + " != ''";
			String[] mSelectionArgs = null;
			
			//Query
			Cursor mCursor= resolver.query(
										MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,	//URI
										mProjection,									//Read Column List
										mSelectionClause,								//Selection
										mSelectionArgs,									//Selection arguments
										orderBy);										//Sorting Method
			
			//If there is no genre info, exit
			if(mCursor == null){
				// An early return leaves the adapter and arrGenresId as the last successful load
				// set them.
				return;
			}else if (mCursor.getCount() == 0){
				mCursor.close();
				return ;
			}
			
			//Move to first
			mCursor.moveToFirst();
			
			//Define temporary array
			arrGenresIdTemp = new int[mCursor.getCount()];
			// Sized for every genre row, but only the first countTemp slots get filled.
			arrGenresIdWithSongs = new int[mCursor.getCount()];
			arrGenreNameTemp = new String[mCursor.getCount()];
			
			//Get all 
			for(int i = 0 ; i < mCursor.getCount() ; i++){
				//Add genres index
				arrGenresIdTemp[i] = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Genres._ID));
				
				
				//Check exist
				int existCount = countMembers(arrGenresIdTemp[i]);
				
				//if there has no member, skip
				if(existCount < 1){
					// The cursor must advance before continue, or the next pass reads the same row
					// again.
					mCursor.moveToNext();
					continue;
				}
				
				//Add genres ID and name
				arrGenresIdWithSongs[countTemp] = arrGenresIdTemp[i];
				arrGenreNameTemp[countTemp] = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
				countTemp++;
				
				//Move to next
				mCursor.moveToNext();
			}
			
			//Close cursor
			mCursor.close();
			
			//Fix array size
			arrGenresId = new int[countTemp];
			// Trimmed to the genres that have songs. For example, 10 rows with 3 populated give
			// arrays of length 3.
			String[] arrGenreName = new String[countTemp];
			
			//Save genres ID
			for(int i = 0; i < countTemp ; i++){

				arrGenresId[i] = arrGenresIdWithSongs[i];
				arrGenreName[i] = arrGenreNameTemp[i];
				
				//add genres name to list
	            Map<String, String> row = new HashMap<String, String>();
	            // The placeholder is also what onItemClick reads back from the row and passes on
	            // as the genre name.
	            if(arrGenreName[i] == null || arrGenreName[i].trim().equals("") ){
	           	 arrGenreName[i] = "Unknow";
	            }
	            row.put("genres", arrGenreName[i]);
	            data.add(row);
			}

			
	        // "genres" must match the map key used when building the rows.
	        String[] from = { "genres" };
	        int[] to = { R.id.row_title };
	        SimpleAdapter adapter = new SimpleAdapter(this, data,R.layout.library_row, from, to);
	        genreList.setAdapter(adapter);
	        genreList.setOnItemClickListener(this);
	        
	    }

	    //count songs longer than 5 seconds in a genre
		private int countMembers(int genreId){
			
			Cursor cursor = null;
			
			try{
				
			cursor = getContentResolver().query(
							MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
								new String[] {				
									MediaStore.Audio.Media.TITLE, 
									MediaStore.Audio.Media.DURATION,
									MediaStore.Audio.Media.ARTIST, 
									MediaStore.Audio.Media._ID,
									MediaStore.Audio.Media.DISPLAY_NAME, 
									MediaStore.Audio.Media.DATA,
									MediaStore.Audio.Media.ALBUM_ID, 
									MediaStore.Audio.Media.ALBUM,
								},
								MediaStore.Audio.Media.DURATION + " > 5000",
							null, null);

			}catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			
			if(cursor == null){
				return 0;
			}else{
				int count = cursor.getCount();
				cursor.close();
				return count;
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
	       // Returns true for every item, including ones not handled here.
	       return true;

	}

	    //ListView onClick
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			//Get clicked songs information by listView position
			//Genres name information was saved in view/text
			TextView info = (TextView)v.findViewById(R.id.row_title);
			// The name comes from the row's text, so it is the displayed value, placeholder
			// included.
			String genresName = info.getText().toString();
			
			//Create new intent
			Intent intent = new Intent();
			// position indexes arrGenresId. This holds because the rows and arrGenresId are built
			// in the same loop and order.
			Bundle extras = new Bundle();
			
			//Save genres ID and genres name
			extras.putInt("genres_id", arrGenresId[position]);
			extras.putString("genres", genresName);
			
			intent.putExtras(extras);
			intent.setClass(mContext, GenresListActivity.class);
			startActivity(intent);
			
		}

}
