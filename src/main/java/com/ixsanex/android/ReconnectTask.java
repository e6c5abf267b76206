/*
 * Reaches the activity through the listener's activity field and raises retryCount before calling
 * startDownload, so the new attempt already sees the higher count.
 */
package com.ixsanex.android;

/**
 * Posted by DownloadHandler 5 s after a failure: counts one retry and starts the download again,
 * which resumes from the stored ranges.
 */
final class ReconnectTask implements Runnable {
	private final ProgressUpdater listener;

	ReconnectTask(ProgressUpdater listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.retryCount++;
		listener.activity.startDownload();
	}
}
