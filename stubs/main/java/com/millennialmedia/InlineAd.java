// Stand-in for the Millennial Media ad SDK's InlineAd (banner) used by the screens through
// ads.BannerAdHelper: createInstance, request, setListener, setRefreshInterval, the metadata with
// its ad size, the listener and its error status. It serves no ads: every request reports failure
// to the listener, posted on the main looper as the real SDK calls back later; nothing is shown.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class InlineAd {

	public interface InlineListener {
		void onRequestSucceeded(InlineAd inlineAd);

		void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

		void onClicked(InlineAd inlineAd);

		void onAdLeftApplication(InlineAd inlineAd);

		void onExpanded(InlineAd inlineAd);

		void onCollapsed(InlineAd inlineAd);

		void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

		void onResize(InlineAd inlineAd, int width, int height);
	}

	public static class InlineErrorStatus {
		public static final int NO_NETWORK = 1;

		private final int errorCode;
		private final String description;

		InlineErrorStatus(int errorCode, String description) {
			this.errorCode = errorCode;
			this.description = description;
		}

		@Override
		public String toString() {
			return "InlineErrorStatus[" + errorCode + "]: " + description;
		}
	}

	public static class AdSize {
		public static final AdSize BANNER = new AdSize(320, 50);

		final int width;
		final int height;

		public AdSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class InlineAdMetadata {
		AdSize adSize;

		public InlineAdMetadata setAdSize(AdSize adSize) {
			this.adSize = adSize;
			return this;
		}
	}

	private final String placementId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InlineListener listener;
	private int refreshInterval;

	private InlineAd(String placementId) {
		this.placementId = placementId;
	}

	public static InlineAd createInstance(String placementId, ViewGroup adContainer) throws MMException {
		if (adContainer == null) {
			throw new MMException("Unable to create instance, ad container cannot be null");
		}
		return new InlineAd(placementId);
	}

	public void request(InlineAdMetadata metadata) {
		handler.post(new Runnable() {
			public void run() {
				// The listener is read when the callback runs, so one set after request still hears it.
				if (listener != null) {
					listener.onRequestFailed(InlineAd.this, new InlineErrorStatus(
							InlineErrorStatus.NO_NETWORK, "No ad available for placement " + placementId));
				}
			}
		});
	}

	public void setListener(InlineListener listener) {
		this.listener = listener;
	}

	/** Kept only: with no ads served there is nothing to refresh. */
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
}
