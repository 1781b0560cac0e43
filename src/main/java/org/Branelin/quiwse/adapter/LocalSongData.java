/*
 * Parallel arrays with one song per index, filled by LocalSongsAdapter.loadData; each array's
 * length is the cursor's row count.
 */
package org.Branelin.quiwse.adapter;

public class LocalSongData {

	public int[] ids;
	public String[] titles;
	public String[] artists;
	public String[] albums;
	public String[] paths;
	final LocalSongsAdapter adapter;

	public LocalSongData(LocalSongsAdapter adapter) {
		this.adapter = adapter;
	}
}
