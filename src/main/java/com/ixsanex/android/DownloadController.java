/*
 * Wires a DownloadManager to a DownloadHandler and starts PrepareTask in the constructor.
 * totalSize and downloadedSize hold the progress that the handler and PrepareTask share, and a
 * listener set before PrepareTask finishes gets the first progress update.
 */
package com.ixsanex.android;

import android.content.Context;
import android.os.Handler;

public final class DownloadController {

	int totalSize;
	int downloadedSize = 0;

	ProgressUpdater listener;

	private Handler handler = new DownloadHandler(this);
	DownloadManager manager;

	public DownloadController(String dir, final String fileName, String url, Context context) {

		manager = new DownloadManager(url, dir, fileName,context, handler);

		new PrepareTask(this).execute();
	}
	
	public final void setListener(ProgressUpdater listener) {
		this.listener = listener;
	}

}
