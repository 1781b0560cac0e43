/*
 * Defines the downloads content URI, whose authority is the app package name plus ".mdd" and whose
 * path is "/mdd".
 */
package org.Branelin.quiwse.download;

import android.net.Uri;
import android.provider.BaseColumns;

import org.Branelin.quiwse.util.AppConstants;

public class DownloadContract implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://" + AppConstants.packageName +".mdd/mdd");

}
