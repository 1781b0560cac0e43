package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import java.util.ArrayList;
import java.util.HashMap;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.ads.BannerAdHelper;

/**
 * Activity containing the ListView of the library categories.
 * Categories: All Songs, Artists, Albums, Genres, MyDownloads.
 */
public class LibraryActivity extends Activity {
    /** Adapter to the list of categories */
    private SimpleAdapter adapter;
    
    /** ArrayList for category items */
    ArrayList<HashMap<String, Object>> items;
    
    //Context
    Context context;
    
    /**
     * Called when the activity is first created.
     * This initializes the view
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        //Set layout
        this.setContentView(R.layout.library);
        //setting action bar
        if(this.getActionBar() != null){
            this.getActionBar().setTitle("Library");
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
            
        }
        
        //Creating a reference to the ListView
        ListView list = (ListView)findViewById(R.id.lv_library);
        
        //Initialize the adapter between the category list and the ListView
        items = new ArrayList<HashMap<String, Object>>();
        // Bound while items is still empty. loadItems fills it and then notifies the adapter.
        adapter = new SimpleAdapter(this,
            		items, 
            		R.layout.library_row,
            		new String[] {"key_row_title"},
             		new int[] {R.id.row_title});
        
        //Associate the ArrayList to the ListView	
        list.setAdapter(adapter);
        
        //Adding an OnClickListener to the ListView
        list.setOnItemClickListener(itemClickListener);

		// If the ad raises MMException it is logged, and the category list still appears without a
		// banner.
		final View adsBannerLayout = findViewById(R.id.AdsView);
		InlineAd inlineAd = null;
		try{
			// Create the InlineAd instance.
			inlineAd = InlineAd.createInstance("126374", (ViewGroup) adsBannerLayout);
			// Show the banner in the ads layout.
			BannerAdHelper.showBanner(inlineAd, adsBannerLayout);
		}
		catch (MMException e){
			e.printStackTrace();
		}
        // Called only here, once per creation. Calling it again would append a duplicate set of
        // five rows.
        loadItems();
    }
    
  //Home button finishes the activity
    public boolean onOptionsItemSelected(MenuItem item) {
       // Returns true for every item, including ones not handled here.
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
    
    /** 
     * Method used to add items (supported categories) to the ArrayList 
     */
    private void loadItems(){
        
        //key_row_title = title of row, can only have one value
        HashMap<String, Object> item = new HashMap<String, Object>();
        // Row positions 0 to 4 follow this insertion order: All Songs, Artists, Albums, Genres,
        // MyDownloads.
        item.put("key_row_title","All Songs");
        items.add(item);
        
        item = new HashMap<String, Object>();
        item.put("key_row_title","Artists");
        items.add(item);
        
        item = new HashMap<String, Object>();
        item.put("key_row_title","Albums");
        items.add(item);
       
        item = new HashMap<String, Object>();
        item.put("key_row_title","Genres");
        items.add(item);
        
        item = new HashMap<String, Object>();
        item.put("key_row_title","MyDownloads");
        items.add(item);
        
        
        // Needed because items changed after the adapter was attached.
        adapter.notifyDataSetChanged();
    }
    
    /** Handles clicks on the category list */
    private final AdapterView.OnItemClickListener itemClickListener = new LibraryItemClickListener(this);
}
