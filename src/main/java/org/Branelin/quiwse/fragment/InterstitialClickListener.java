package org.Branelin.quiwse.fragment;

import android.util.Log;
import android.view.View;

import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

import org.Branelin.quiwse.activity.MainActivityGT;
import org.Branelin.quiwse.util.AppConstants;

class InterstitialClickListener implements View.OnClickListener {
	final SearchFragmentGt fragment;

	InterstitialClickListener(SearchFragmentGt fragment) {
		this.fragment = fragment;
	}

	/**
	 * The interstitial shows only when the searchAdShown flag is clear and the shared ad exists
	 * and is ready. After a successful show the flag is set, so later clicks skip the ad.
	 */
	public void onClick(View view) {
		if (AppConstants.searchAdShown || MainActivityGT.interstitialAd == null
				|| !MainActivityGT.interstitialReady) {
			Log.i("TTT",
					"Unable to show interstitial ad content, InterstitialAd instance is null.");
		} else {
			InterstitialAd.DisplayOptions displayOptions = new InterstitialAd.DisplayOptions()
					.setImmersive(true);
			try {
				MainActivityGT.interstitialAd.show(fragment,
						displayOptions);
				AppConstants.searchAdShown = true;
			} catch (MMException mME) {
				Log.i("TTT", "Unable to show interstitial ad content, exception occurred");
				mME.printStackTrace();
			}
		}
	}
}
