/*
 * Parallel per-song arrays for MyDownloadAdapter, one index per row, read by its click listeners.
 */
package org.Branelin.quiwse.adapter;

public class SongData {

	public int[] ids;
	public String[] titles;
	public String[] artists;
	public String[] albums;
	public String[] paths;
	final MyDownloadAdapter adapter;

	public SongData(MyDownloadAdapter adapter) {
		this.adapter = adapter;
	}
}
