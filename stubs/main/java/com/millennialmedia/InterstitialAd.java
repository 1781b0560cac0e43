// Stand-in for the Millennial Media ad SDK's InterstitialAd, loaded by activity.MainActivityGT and
// shown by the search, player and My Downloads screens: createInstance, setListener, load, show,
// the listener with its error status, and DisplayOptions. It serves no ads: every load reports
// failure to the listener, posted on the main looper as the real SDK calls back later, and show
// shows nothing.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	public interface InterstitialListener {
		void onLoaded(InterstitialAd interstitialAd);

		void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);
	}

	public static class InterstitialErrorStatus {
		public static final int NO_NETWORK = 1;

		private final int errorCode;
		private final String description;

		InterstitialErrorStatus(int errorCode, String description) {
			this.errorCode = errorCode;
			this.description = description;
		}

		@Override
		public String toString() {
			return "InterstitialErrorStatus[" + errorCode + "]: " + description;
		}
	}

	public static class DisplayOptions {
		boolean immersive;

		public DisplayOptions setImmersive(boolean immersive) {
			this.immersive = immersive;
			return this;
		}
	}

	/** Pass to load in place of metadata; the stand-in reads none. */
	public static class InterstitialAdMetadata {
	}

	private final String placementId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialListener listener;

	private InterstitialAd(String placementId) {
		this.placementId = placementId;
	}

	public static InterstitialAd createInstance(String placementId) throws MMException {
		if (placementId == null) {
			throw new MMException("Unable to create instance, placement id cannot be null");
		}
		return new InterstitialAd(placementId);
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public void load(Context context, InterstitialAdMetadata metadata) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLoadFailed(InterstitialAd.this, new InterstitialErrorStatus(
							InterstitialErrorStatus.NO_NETWORK, "No ad available for placement " + placementId));
				}
			}
		});
	}

	public void show(Context context, DisplayOptions displayOptions) throws MMException {
		throw new MMException("Unable to show interstitial, ad is not loaded");
	}
}
