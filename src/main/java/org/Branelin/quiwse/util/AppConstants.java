/*
 * Holds app-wide constants and mutable static flags. packageName comes from the package of
 * MainActivityGT. Each action string is that package name with a suffix joined directly, with no
 * separator.
 */
package org.Branelin.quiwse.util;

import android.os.Environment;

import org.Branelin.quiwse.activity.MainActivityGT;

public class AppConstants{

	public static final String packageName = MainActivityGT.class.getPackage().getName() ;

	/**
	 * These are plain static fields, so their values last only as long as the process and reset to
	 * these defaults on restart.
	 */
	public static boolean searchAdShown = false;
	public static int playerBackCount = 0 ;
	public static boolean myDownloadsAdShown = false;
	public static boolean playerAdShown = false;

	public static String getDatabaseDirectory() {
		// The path ends with a slash so a file name can be appended directly.
		return  Environment.getExternalStorageDirectory().getAbsolutePath()+"/alanmusicplayer/db/";
		
	}

	 public static final String ACTION_WAKEUP = packageName + "muzilla.intent.action.DOWNLOAD_WAKEUP";
     public static final String ACTION_OPEN = packageName + "muzilla.intent.action.DOWNLOAD_OPEN";
     public static final String ACTION_LIST = packageName + "muzilla.intent.action.DOWNLOAD_LIST";
     public static final String ACTION_MOVE = packageName + "muzilla.intent.action.DOWNLOAD_MOVE";
}
