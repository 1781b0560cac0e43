/*
 * Runs the online music search screen. A submitted query resets the shared SourceRegistry and
 * starts a SearchTask against one polled source, and the task reports back through onTrackFound,
 * onSearchResult and onFinished. When a source yields nothing, the next one is polled until none
 * remain; the footer's more button also starts another search with the same keyword. The
 * connectivity receiver is registered in onStart and unregistered in onStop, and playback is
 * unbound in onDestroy.
 */
package org.Branelin.quiwse.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.R;
import org.Branelin.quiwse.adapter.SearchResultAdapter;
import org.Branelin.quiwse.ads.BannerAdHelper;
import org.Branelin.quiwse.player.PlaybackConnector;
import org.Branelin.quiwse.search.SearchListener;
import org.Branelin.quiwse.search.SearchSong;
import org.Branelin.quiwse.search.SearchTask;
import org.Branelin.quiwse.search.SourceRegistry;
import org.Branelin.quiwse.search.TrackCallback;

public class SearchFragmentGt extends Activity implements SearchListener,
		TrackCallback {
	/**
	 * The last submitted query, set by SearchQueryListener and reused by the more button and by
	 * the fallback to the next source.
	 */
	String keyword;
	Context context;
	/**
	 * Created in initViews; startSearch, onTrackFound and onFinished check it for null before use.
	 */
	SearchResultAdapter resultAdapter = null;
	/**
	 * startSearch takes the next source from this registry with pollSource, and its size tells the
	 * callbacks whether any source is left to try.
	 */
	SourceRegistry sourceRegistry;
	/**
	 * Kept so the home button can cancel a running search.
	 */
	private SearchTask searchTask = null;
	/**
	 * A single instance per activity, so the receiver unregistered in onStop is the same one
	 * registered in onStart.
	 */
	private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	AnimationDrawable loadingAnimation;
	View loadingAnimView;
	View loadingView;
	View loadingTextView;
	/**
	 * moreButton, loadingView and footerView all come from the list footer inflated in initViews.
	 */
	View moreButton;
	View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		context = this;
		if (getActionBar() != null) {
			getActionBar().setTitle("Search");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// initViews must run first, because bindListeners sets a listener on moreButton, which
		// initViews looks up.
		initViews();
		bindListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		searchItem.setVisible(true);

		// Expanding this SearchView may show an interstitial ad, and submitting text starts a
		// search through SearchQueryListener.
		final SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnSearchClickListener(new InterstitialClickListener(this));
		SearchViewCompat.setOnQueryTextListener(searchView,
				new SearchQueryListener(this, searchView));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (searchTask != null) {
				// cancel(true) asks the running task to stop before the activity finishes.
				searchTask.cancel(true);
				searchTask = null;
			}

			finish();
			break;
		default:
			// Other items return false, so the framework can handle them.
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Does nothing but show a toast for a null or blank keyword. Each call takes the next source
	 * from the registry through pollSource. The task only starts once initViews has created the
	 * adapter. The page goes first and the keyword second in the execute arguments, handed as a
	 * String[] because SearchTask casts its params to one.
	 */
	void startSearch(String keyword, String page) {
		if (keyword == null || keyword.trim().length() < 1) {
			Toast.makeText(context, "can not input null", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		sourceRegistry = SourceRegistry.getInstance();
		String src = sourceRegistry.pollSource();
		if (resultAdapter != null) {
			searchTask = new SearchTask(this, src);
			searchTask.execute(new String[] { page, keyword });
		}
	}

	/**
	 * Builds the result list: an empty view, a hidden full-screen loading animation, an inline
	 * banner ad, and a footer holding the small loading view and the more button.
	 */
	private void initViews() {
		final ListView listView = (ListView) findViewById(R.id.listview_music_seach_result);
		TextView emptyView = (TextView) findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		loadingAnimView = findViewById(R.id.start_big_animation);
		loadingTextView = findViewById(R.id.start_big_animation_text);
		loadingAnimView.setBackgroundResource(R.drawable.search_list_loading);
		View adsView = findViewById(R.id.AdsView);
		try {
			InlineAd inlineAd = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup) adsView);
			BannerAdHelper.showBanner(inlineAd, adsView);
		} catch (MMException e) {
			e.printStackTrace();
		}
		AnimationDrawable bigLoadingAnimation = (AnimationDrawable) loadingAnimView
				.getBackground();
		if (bigLoadingAnimation.isRunning()) {
			bigLoadingAnimation.stop();
		}
		// The animation is started even though its view is hidden right after, so it is already
		// running when SearchQueryListener makes the view visible.
		bigLoadingAnimation.start();
		loadingAnimView.setVisibility(View.GONE);
		loadingTextView.setVisibility(View.GONE);
		resultAdapter = new SearchResultAdapter(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		footerView = inflater.inflate(R.layout.linear_list_loading, listView,
				false);
		loadingView = footerView.findViewById(R.id.start_loading);
		View footerLoadingText = footerView.findViewById(R.id.start_loading_text);
		moreButton = footerView.findViewById(R.id.btn_more);
		loadingView.setVisibility(View.GONE);
		footerLoadingText.setVisibility(View.GONE);
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footerView);
		listView.setAdapter(resultAdapter);
		// The footer stays in the list but hidden until onFinished finds sources left to try.
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectivityReceiver,
				intentFilter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		context.unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlaybackConnector.unbindPlayback(this);
	}

	private void bindListeners() {
		moreButton.setOnClickListener(new SearchRetryClickListener(this));
	}

	/**
	 * Progress values from the task are ignored.
	 */
	@Override
	public void onTrack(String... values) {
	}

	@Override
	public void onTrackFound(SearchSong info) {
		if (resultAdapter != null) {
			resultAdapter.addSong(info);
		}
	}

	@Override
	public void onFinished() {
		// The footer shows only while the registry still holds sources, so the more button always
		// has another source to poll.
		if (resultAdapter != null
				&& SourceRegistry.getInstance().size() != 0) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * A result code of 1 means this source returned results, so the more button appears. Any other
	 * code except -2 means this source found nothing. The next source is then tried with page "1",
	 * or a toast is shown once none remain.
	 */
	@Override
	public void onSearchResult(int resultCode) {
		if (resultCode == 1) {
			loadingAnimView.setVisibility(View.GONE);
			loadingTextView.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		} else if (resultCode == -2) {
			// -2 signals a network failure
			loadingAnimView.setVisibility(View.GONE);
			loadingTextView.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			Toast.makeText(context, "The network is unstable!",
					Toast.LENGTH_SHORT).show();
		} else {
			// A size of zero means every source has been polled without a result.
			if (SourceRegistry.getInstance().size() <= 0) {
				loadingAnimView.setVisibility(View.GONE);
				loadingTextView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				Toast.makeText(context,
						"Search Result is null,please change keyword",
						Toast.LENGTH_SHORT).show();
			} else {
				// try the next remaining source
				startSearch(keyword, "1");
			}
		}
	}
}
