/*
 * Handles messages from DownloadManager and DownloadThread for one DownloadController. A failure
 * message pauses the download and then either schedules a reconnect or shows a final status. Any
 * other message adds its byte count to the controller's total and reports progress. Once that
 * total reaches the file size, the handler deletes the stored ranges, records completion in
 * preferences and notifies the activity.
 */
package com.ixsanex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class DownloadHandler extends Handler
{
	private DownloadController controller;
	
	DownloadHandler(DownloadController controller)
	{
		super();
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// An arg2 of 404 is the failure marker that initSegments and DownloadThread send with arg1
		// set to 0. Without a listener the failure is dropped and nothing is paused.
		if (msg.arg2 == 404)
		{
			if (controller.listener != null)
			{
				ProgressUpdater listener = controller.listener;
				// retry a limited number of times before reporting the failure
				if (listener.activity.retryCount < 5)
				{
					new Handler().postDelayed(new ReconnectTask(listener), 5000L);
					Log.w(listener.activity.tag, "Download failed,trying to reconnect..." + listener.activity.retryCount);
				}
				else if (listener.activity.statusView != null)
				{
					listener.activity.statusView.setText("\u6587\u4ef6\u4e0b\u8f7d/\u6821\u9a8c\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc");
				}
				controller.manager.pause();
			}
		}
		else
		{
			synchronized (this)
			{
				controller.downloadedSize += msg.arg1;
			}

			if (controller.listener != null)
			{
				controller.listener.updateProgress(controller.downloadedSize);
			}
	        if (controller.downloadedSize >= controller.totalSize)
	        {	
				controller.manager.cancel();

				if (controller.listener != null)
				{
					ProgressUpdater listener = controller.listener;
					SharedPreferences.Editor editor = listener.activity.getSharedPreferences("file", Context.MODE_PRIVATE).edit();
					editor.putInt("downfile", 100);
					editor.commit();
					listener.activity.onDownloadFinished();
				}
	        }
		}
	}
}
