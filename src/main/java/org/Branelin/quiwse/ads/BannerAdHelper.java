/*
 * Requests a banner-sized inline ad, then attaches a listener that reveals the given view on
 * success and sets a 30-second refresh interval; a null ad does nothing.
 */
package org.Branelin.quiwse.ads;

import android.view.View;

import com.millennialmedia.InlineAd;

public class BannerAdHelper {
	/**
	 * 显示广告
	 */
	public static void showBanner(InlineAd adView,View view) {
		if (adView != null) {
			InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata()
					.setAdSize(InlineAd.AdSize.BANNER);
			adView.request(inlineAdMetadata);
		}
		try {
			if (adView != null) {
				adView.setListener(new BannerAdListener(view));
				adView.setRefreshInterval(30 * 1000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
