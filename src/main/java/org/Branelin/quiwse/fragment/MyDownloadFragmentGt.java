/*
 * Lists downloaded songs from DownloadContract.contentUri, newest lastmod first, in one
 * RecyclerView, and switches to a second, checkable RecyclerView for choosing songs to delete.
 * setupAdapters registers the unmount and "download_complete" receivers, creates the query handler
 * and attaches the main adapter before loadQuery starts the query; updateCursor swaps each result
 * cursor into that adapter. enterSelectionMode builds the custom adapter from the main adapter's
 * SongData and flips the two lists with a rotationY animation; exitSelectionMode flips them back.
 * The Back key and the home button unwind popups and selection mode in a set order before
 * finishing, and finishing may show a shared interstitial ad once.
 */
package org.Branelin.quiwse.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.activity.MainActivityGT;
import org.Branelin.quiwse.adapter.MyDownloadAdapter;
import org.Branelin.quiwse.adapter.SongData;
import org.Branelin.quiwse.util.AppConstants;
import org.Branelin.quiwse.download.DownloadContract;
import org.Branelin.quiwse.editer.util.Logger;
import org.Branelin.quiwse.player.PlaybackConnector;

public class MyDownloadFragmentGt extends Activity {

	private RecyclerView downloadRecycler;
	private RecyclerView customRecycler;
	PopupWindow popupWindow;
	private View loadingView;
	/**
	 * Stays null until setupAdapters; startQuery takes the asynchronous path only when it is set.
	 */
	private AsyncQueryHandler queryHandler = null;
	private MyDownloadAdapter adapter = null;
	/**
	 * Null until the first enterSelectionMode, so select-all checks for null before using it.
	 */
	MyDownloadAdapter customAdapter = null;
	Cursor cursor = null;
	/**
	 * Set through setSelectedCount and read by showDeletePopup to pick singular or plural wording.
	 */
	int selectedCount = 0;
	private boolean selectionMode = false;
	private final BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
	private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
	private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private final BroadcastReceiver mediaChangeReceiver = new MediaChangeReceiver(this);// MediaState
	CheckBox selectAllCheckBox;
	/**
	 * Its pending messages are cleared in onPause; updateCursor posts message 0 to it after 1000
	 * ms.
	 */
	final Handler handler = new Handler(new MyDownloadHandler(this));
	ImageButton deleteButton;
	Context context;
	/** Called when the Activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frament_mydownloads);
		context = this;
		if(this.getActionBar() != null){
			this.getActionBar().setTitle("Downloads");
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
    
		}
		// initViews must run first: setupAdapters attaches the adapter to downloadRecycler and
		// setListeners needs deleteButton and selectAllCheckBox, all looked up there.
		initViews();

		setupAdapters();

		setListeners();

	}

	private void initViews() {
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);
		downloadRecycler = (RecyclerView) findViewById(R.id.recyclerdownload);
		customRecycler = (RecyclerView) findViewById(R.id.recyclercustom);
		// Starts edge-on at -90 degrees, the same value the show half of animateFlip rotates from,
		// so the custom list is unseen until the first flip.
		customRecycler.setRotationY(-90);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		downloadRecycler.setLayoutManager(linearLayoutManager);

		linearLayoutManager = new LinearLayoutManager(context);
		customRecycler.setLayoutManager(linearLayoutManager);

		//select box
		deleteButton = (ImageButton) findViewById(R.id.custom_delete);
		selectAllCheckBox = (CheckBox) findViewById(R.id.custom_select);
		// The delete and select-all controls stay hidden until enterSelectionMode shows them.
		deleteButton.setVisibility(View.INVISIBLE);
		selectAllCheckBox.setVisibility(View.INVISIBLE);
	}

	public View getLoadingView() {
		return loadingView;
	}

	private void setListeners() {
		selectAllCheckBox
		.setOnClickListener(new SelectAllClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
	}

	final void showPopup() {
		showDeletePopup(context);
	}

	void onSelectAllClicked(CheckBox selectAllCheckbox) {
		// isChecked already holds the state after the click, so this only mirrors that state onto
		// every row of the custom adapter.
		if (selectAllCheckbox.isChecked()) {
			selectAllCheckbox.setChecked(true);

			if (customAdapter != null)
				customAdapter.setAllChecked(true);
		} else {
			selectAllCheckbox.setChecked(false);
			if (customAdapter != null)
				customAdapter.setAllChecked(false);
		}
	}

	private void setupAdapters() {

		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media unmount broadcasts carry a file: data URI, so the filter needs this scheme or it
		// never matches.
		mediaFilter.addDataScheme("file");
		context.registerReceiver(mediaChangeReceiver,
				mediaFilter);

		queryHandler = new MyDownloadQueryHandler(this,
				context.getContentResolver());

		//filter download
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("download_complete");
		context.registerReceiver(downloadReceiver, downloadFilter);

		//set download view
		adapter = new MyDownloadAdapter(context, cursor,
				this);
		downloadRecycler.setAdapter(adapter);
		// The adapter starts with the cursor field and gets its data once the query started here
		// returns.
		loadQuery();
	}

	/**
	 * Whichever list is not GONE rotates 0 to 90 degrees, then the other rotates -90 to 0; with
	 * 500 ms per half a full flip takes about one second.
	 */
	private void animateFlip() {
		RecyclerView visView, invisView;

		if (downloadRecycler.getVisibility() == View.GONE) {
			visView = customRecycler;
			invisView = downloadRecycler;
		} else {
			visView = downloadRecycler;
			invisView = customRecycler;
		}

		//animate the flip
		//flip hide
		ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visView,
				"rotationY", 0f, 90f);
		visToInvis.setDuration(500);
		visToInvis.setInterpolator(accelerateInterpolator);
		//flip show
		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisView,
				"rotationY", -90f, 0f);
		invisToVis.setDuration(500);
		invisToVis.setInterpolator(decelerateInterpolator);
		//add listener to view
		visToInvis.addListener(new AnimationSwitchListener(this,visView,invisToVis,invisView));


		visToInvis.start();
	}

	private void showDeletePopup(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater)
				context.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The decor view supplies layout parameters for inflation, but attachToRoot is false so
		// the popup content is not added to the window.
		View deletePopup = layoutInflater.inflate(R.layout.poppup_custom_delete,
				(ViewGroup)getWindow().getDecorView(), false);
		popupWindow = new PopupWindow(deletePopup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView deleteTitle = (TextView)deletePopup.findViewById(R.id.dialog_text_title);
		TextView deleteMessage = (TextView)deletePopup.findViewById(R.id.dialog_text_message);
		TextView deleteSave = (TextView)deletePopup.findViewById(R.id.dialog_text_save);
		TextView deleteCancel = (TextView)deletePopup.findViewById(R.id.dialog_text_cancel);

		// Plural strings only above one; e.g. selectedCount 3 formats deletesongs with 3, while 0
		// or 1 use deletesong.
		if (selectedCount > 1) {
			deleteMessage.setText(getResources().getString(
					R.string.deletesongs, selectedCount));
			deleteTitle.setText(getResources().getString(R.string.delete_songs));
		} else {
			deleteMessage.setText(getResources().getString(
					R.string.deletesong, selectedCount));
			deleteTitle.setText(getResources().getString(
					R.string.delete_song));
		}

		deleteCancel
		.setOnClickListener(new DismissClickListener(this));

		deleteSave.setOnClickListener(new ConfirmDeleteClickListener(this));
		
		popupWindow.setOutsideTouchable(true);

		// A background drawable lets outside touches dismiss the popup; a transparent one keeps
		// the layout's own look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAtLocation(customRecycler, Gravity.CENTER, 0, 0);

	}

	public void loadQuery() {
		startQuery(queryHandler);

	}



	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		android.view.MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.my_downloads_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The first menu item is enabled only outside selection mode and only when the cursor
		// field holds at least one row.
		if(!isSelectionMode() && cursor != null && cursor.getCount() > 0 )
			menu.getItem(0).setEnabled(true);
		else
			menu.getItem(0).setEnabled(false);

		
		return super.onPrepareOptionsMenu(menu);
	}
	
	 //Home button shows the interstitial ad and finishes the activity
    public boolean onOptionsItemSelected(MenuItem item) {
       super.onOptionsItemSelected(item);
       switch (item.getItemId()){
       	case android.R.id.home:
       		// The selection controls are hidden before leaving so they do not show while the
       		// activity finishes.
       		if(deleteButton.getVisibility() == View.VISIBLE && selectAllCheckBox.getVisibility() == View.VISIBLE){
       			deleteButton.setVisibility(View.INVISIBLE);
    			selectAllCheckBox.setVisibility(View.INVISIBLE);
    		}

			showInterstitialAd();
       		finish();
       		break;
       		//select view
       	case R.id.custom_delete:
       		enterSelectionMode();
       		break;
       	default:
       		break;
       	}
	       return true;
	}

	public void onPause() {
		super.onPause();

		// Null removes every pending callback and message, including the delayed message posted by
		// updateCursor.
		handler.removeCallbacksAndMessages(null);

	}

	private boolean isSelectionMode() {
		return selectionMode;
	}

	private boolean isPopupShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	

	
	private void enterSelectionMode() {
		// The custom adapter is rebuilt from the main adapter's current SongData on each entry, so
		// it reflects the latest loaded list.
		SongData songData = adapter.getSongData();

		customAdapter = new MyDownloadAdapter(context,songData,this);
		customRecycler.setAdapter(customAdapter);

		animateFlip();

		// Set after the flip starts; onKeyDown and onPrepareOptionsMenu read this flag.
		selectionMode = true;

		//visible select box
		deleteButton.setVisibility(View.VISIBLE);
		selectAllCheckBox.setChecked(false);
		selectAllCheckBox.setVisibility(View.VISIBLE);
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	/**
	 * Forwards the deleted file path to the shared playback connector only when one exists.
	 */
	public void onSongDeleted(String path) {
		if (PlaybackConnector.instance != null) {
			PlaybackConnector.instance.onSongDeleted(path);
		}
	}

	public void onDestroy() {

		super.onDestroy();

		// Both receivers were registered in setupAdapters, so this pairs each registration with
		// one unregistration.
		context.unregisterReceiver(downloadReceiver);
		context.unregisterReceiver(mediaChangeReceiver);

		if (adapter != null) {
			// The adapter owns the cursor it was last swapped, so it is closed here before the
			// adapter is dropped.
			Cursor c = adapter.getCursor();
			if (c != null) {
				c.close();
			}
			downloadRecycler.setAdapter(null);
			adapter = null;
		}


	}

	void updateCursor(Cursor cursor) {

		// After onDestroy clears adapter, a late result is ignored here instead of being swapped
		// in.
		if (adapter != null) {
			adapter.swapCursor(cursor);
			if (this.cursor == null) {
				// Only the field is checked, not the parameter, to decide whether to post the
				// delayed message.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

	}

	private void startQuery(AsyncQueryHandler queryHandler) {
		// These columns are read from the download provider; sorting by lastmod DESC puts the most
		// recently modified file first.
		String[] proj = { "_id", "_data", "title", 
				"artist", "lyric",
				"album", "lastmod"};

		if (queryHandler != null)
			queryHandler.startQuery(0, null, DownloadContract.contentUri, proj, null,
					null, "lastmod DESC");
		else {
			try {
				ContentResolver cr = context
						.getContentResolver();
				Cursor c = null;
				if (cr != null) {
					c = cr.query(DownloadContract.contentUri, proj, null,
							null, "lastmod DESC");
					Logger.log("", "" + c);
				}

			} catch (UnsupportedOperationException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void exitSelectionMode() {
		// animateFlip picks its direction from downloadRecycler's visibility, so the same call
		// flips back to the main list.
		animateFlip();

		// Refreshes the main list, which may have changed while the custom list was showing.
		adapter.notifyDataSetChanged();
		selectionMode = false;
	}

	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean result = true;

		// Runs only for a Back that leaves selection mode, so with no delete popup open.
		if(keyCode == KeyEvent.KEYCODE_BACK && !isPopupShowing() && deleteButton.getVisibility() == View.VISIBLE && selectAllCheckBox.getVisibility() == View.VISIBLE){
			deleteButton.setVisibility(View.INVISIBLE);
			selectAllCheckBox.setVisibility(View.INVISIBLE);
		}

		// Back is handled in this order: leave selection mode, else close the delete popup, else
		// close the adapter's popup, else finish; any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSelectionMode()
				&& !isPopupShowing()) {
			exitSelectionMode();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isSelectionMode()) {
			this.popupWindow.dismiss();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isPopupShowing()) {
			adapter.dismissPopup();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showInterstitialAd();
			finish();
		} else
			result = super.onKeyDown(keyCode, event);

		// Every Back press returns true, so the system does not also act on it.
		return result;
	}

	private void showInterstitialAd() {
		// Shows only when myDownloadsAdShown is false and the shared ad exists and has loaded.
		// After a successful show, myDownloadsAdShown becomes true, which blocks later calls here.
		if (!AppConstants.myDownloadsAdShown && MainActivityGT.interstitialAd != null && MainActivityGT.interstitialReady) {
			InterstitialAd.DisplayOptions options = new InterstitialAd.DisplayOptions();
			// Immersive display hides the system bars while the ad shows.
			options.setImmersive(true);
			try {
				MainActivityGT.interstitialAd.show(this, options);
				AppConstants.myDownloadsAdShown = true;
			} catch (MMException e) {
				Log.i("TTT", "Unable to show interstitial ad content, exception occurred");
				e.printStackTrace();
			}
		} else {
			Log.i("TTT", "Unable to show interstitial ad content, InterstitialAd instance is null.");
		}
	}

}
