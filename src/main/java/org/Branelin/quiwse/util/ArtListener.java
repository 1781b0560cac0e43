package org.Branelin.quiwse.util;

import android.graphics.Bitmap;

/**
 * Called from AlbumArtTask on the UI thread: onArtLoadStarted before fetching, onArtLoaded only
 * when a bitmap was found.
 */
public interface ArtListener{
    
	 public void onArtLoaded(Bitmap result);
	 public void onArtLoadStarted();
}
