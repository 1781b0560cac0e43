package org.Branelin.quiwse.adapter;

/**
 * Holds parallel per-row arrays of ids, titles, albums, paths and artists for its SongsAdapter.
 */
public class RowData {
	public int[] ids;
	public String[] titles;
	public String[] albums;
	public String[] paths;
	public String[] artists;

	final SongsAdapter parent;

	public RowData(SongsAdapter parent) {
		this.parent = parent;
	}

}
