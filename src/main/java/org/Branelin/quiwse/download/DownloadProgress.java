/*
 * Accumulates bytes for one download id; once any update reports a total of zero or less,
 * totalBytes stays -1 for good.
 */
package org.Branelin.quiwse.download;

/**
 * Report the current status of a download.
 */
class DownloadProgress {
	int id;
	String artist;
	int currentBytes = 0;
	int totalBytes = 0;
	String title = "";

	void update(String title, int current, int total) {
		this.currentBytes += current;
		if (total > 0 && totalBytes != -1) {
			this.totalBytes += total;
		} else {
			this.totalBytes = -1;
		}
		this.title = title;
	}
}
