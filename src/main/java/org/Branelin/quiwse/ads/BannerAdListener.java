/*
 * Reacts to inline ad events: a successful request makes the held view visible and a failed one
 * logs the error status, while every other event is ignored.
 */
package org.Branelin.quiwse.ads;

import android.util.Log;
import android.view.View;

import com.millennialmedia.InlineAd;

/**
 * 广告监听类
 * 
 */
final class BannerAdListener implements InlineAd.InlineListener {
	/**
	 * The view revealed when an ad loads; this listener never hides it again, so it stays visible
	 * after a later failed refresh.
	 */
	private final View adView;

	BannerAdListener(View adView) {
		this.adView = adView;
	}

	@Override
	public void onRequestSucceeded(InlineAd inlineAd) {
		Log.i("TTT", "onRequestSucceeded");
		adView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onRequestFailed(InlineAd inlineAd,
			InlineAd.InlineErrorStatus errorStatus) {
		Log.i("TTT", "onRequestFailed" + errorStatus.toString());
	}

	@Override
	public void onClicked(InlineAd inlineAd) {
	}

	@Override
	public void onAdLeftApplication(InlineAd inlineAd) {
	}

	@Override
	public void onExpanded(InlineAd inlineAd) {
	}

	@Override
	public void onCollapsed(InlineAd inlineAd) {
	}

	@Override
	public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
	}

	@Override
	public void onResize(InlineAd inlineAd, int width, int height) {
	}
}
