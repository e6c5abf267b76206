/*
 * Runs DownloadManager.prepare off the calling thread. onPostExecute then copies the size and
 * completed bytes into the controller, shows the initial progress and starts the download threads.
 * startDownload does nothing if prepare created no ranges.
 */
package com.ixsanex.android;

import android.os.AsyncTask;

final class PrepareTask extends AsyncTask
{
	private DownloadController controller;
	
	PrepareTask(DownloadController controller)
	{
		super();
		this.controller = controller;
	}
	
	@Override
	protected final Object doInBackground(Object... params)
	{
		controller.manager.prepare();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		controller.totalSize = controller.manager.getFileLength();
		controller.downloadedSize = controller.manager.getDownloaded();

		if (controller.listener != null)
		{
			ProgressUpdater listener = controller.listener;
			// A length of 0 or less, as after a failed setup, leaves the activity's size and
			// status untouched.
			if (controller.totalSize > 0)
			{
				listener.activity.totalSize = controller.totalSize;
				if (listener.activity.statusView != null && listener.activity.progressBar != null)
				{
					listener.activity.progressBar.setMax(listener.activity.progressMax);
					listener.activity.statusView.setText("\u8d44\u6e90\u4e0b\u8f7d\u4e2d...");
				}
			}
			controller.listener.updateProgress(controller.downloadedSize);
		}

		controller.manager.startDownload();
	}
}
