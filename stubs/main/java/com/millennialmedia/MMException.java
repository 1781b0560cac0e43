// Stand-in for the Millennial Media ad SDK's MMException, thrown by InlineAd.createInstance,
// InterstitialAd.createInstance and InterstitialAd.show. This stand-in serves no ads.
package com.millennialmedia;

public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
