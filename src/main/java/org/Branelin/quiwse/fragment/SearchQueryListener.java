/*
 * Starts a fresh search when a query is submitted. Without a network it only shows a toast.
 * Otherwise it saves the keyword, shows the loading animation, clears earlier results, resets the
 * source registry and searches page "1". Text changes are consumed with no action.
 */
package org.Branelin.quiwse.fragment;

import android.support.v4.widget.SearchViewCompat;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import org.Branelin.quiwse.search.SourceRegistry;
import org.Branelin.quiwse.util.NetworkUtils;

class SearchQueryListener extends
		SearchViewCompat.OnQueryTextListenerCompat {
	final SearchFragmentGt fragment;
	final SearchView searchView;

	SearchQueryListener(SearchFragmentGt fragment,
			SearchView searchView) {
		this.fragment = fragment;
		this.searchView = searchView;
	}

	public boolean onQueryTextChange(String newText) {
		return true;
	}

	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		if (NetworkUtils.getNetworkType(fragment.context) == 0) {
			Toast.makeText(fragment.context, "no network", Toast.LENGTH_SHORT)
					.show();
		} else {
			fragment.keyword = query;
			fragment.loadingAnimView.setVisibility(View.VISIBLE);
			fragment.loadingTextView.setVisibility(View.VISIBLE);
			if (fragment.resultAdapter != null)
				fragment.resultAdapter.clearSongs();
			fragment.sourceRegistry = SourceRegistry.getInstance();
			// The reset comes before startSearch, since startSearch polls its source from this
			// same registry.
			fragment.sourceRegistry.reset();
			fragment.startSearch(fragment.keyword, "1");
		}
		return true;
	}
}
