/*
 * Handles the footer's more button. It shows the footer's loading animation in place of the button
 * and runs another search for the saved keyword with page "1", which polls the next source from
 * the registry.
 */
package org.Branelin.quiwse.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import org.Branelin.quiwse.R;

class SearchRetryClickListener implements View.OnClickListener {
    final SearchFragmentGt fragment;

    SearchRetryClickListener(SearchFragmentGt fragment) {
        this.fragment = fragment;
    }

	public void onClick(View view) {
		fragment.footerView.setVisibility(View.VISIBLE);
		fragment.loadingView
				.setBackgroundResource(R.drawable.search_list_loading);
		fragment.loadingAnimation = (AnimationDrawable) fragment.loadingView
				.getBackground();
		// AnimationDrawable.start does nothing while the animation runs, so stopping it first
		// makes it replay from the first frame.
		if (fragment.loadingAnimation.isRunning()) {
			fragment.loadingAnimation.stop();
		}
		fragment.loadingAnimation.start();
		fragment.moreButton.setVisibility(View.GONE);
		fragment.loadingView.setVisibility(View.VISIBLE);
		fragment.startSearch(fragment.keyword, "1");
	}
}
