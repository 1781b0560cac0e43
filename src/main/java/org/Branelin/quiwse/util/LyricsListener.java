/*
 * Callbacks from LyricsTask on the UI thread: start, then the lyrics or null.
 */
package org.Branelin.quiwse.util;

public interface LyricsListener {

	public abstract void onLyricsLoaded(String result);
	public void onLoadStarted();

}
