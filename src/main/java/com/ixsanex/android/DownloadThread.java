/*
 * Downloads one byte range of the target file with an HTTP Range request, resuming after the bytes
 * already completed. Each chunk is written at its position in the file, saved to the store as the
 * new completed count and reported to the manager's handler. Any exception sends the same failure
 * message that initSegments uses.
 */
package com.ixsanex.android;

import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

final class DownloadThread extends Thread {
	private DownloadManager manager;

	private int startOffset;
	private int endOffset;
	private int length;
	private int index;
	private int downloaded;

	private String url;

	public DownloadThread(DownloadManager mgr, int index, int startPos, int endPos,int downloaded, String url) {
		super();
		manager = mgr;
		this.index = index;
		startOffset = startPos;
		endOffset = endPos;
		// Ends are inclusive, so the range 0-332 has a length of 333.
		length = endOffset - startOffset + 1;
		this.url = url;
		this.downloaded = downloaded;
	}

	@Override
	public final void run() {
		InputStream input = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {

			String fullPath = manager.saveDir + "/" + manager.fileName;
			raf = new RandomAccessFile(fullPath, "rwd");

			// Seeks past the completed bytes so a resumed range continues where it stopped,
			// matching the Range header below.
			raf.seek(this.startOffset + this.downloaded);

			conn = DownloadManager.openConnection(this.url);
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			conn.setRequestProperty("Range", "bytes="
					+ (this.startOffset + this.downloaded) + "-"
					+ this.endOffset);

			int statusCode = conn.getResponseCode();

			// Only a 206 partial response is read; any other status ends the thread without
			// writing anything or sending a message.
			if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
				
				input = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;

				while ((len = input.read(buffer)) != -1) {

					raf.write(buffer, 0, len);

					downloaded += len;

					manager.store.updateSegment(index, downloaded, this.url);

					Message msg = Message.obtain();
					msg.what = index;
					msg.obj = this.url;
					msg.arg1 = len;
					manager.handler.sendMessage(msg);

					// Stops once the range is full or the manager is no longer Downloading. The
					// completed count is already stored, so a later thread resumes from it.
					if (downloaded >= length) {
						break;
					}

					if (manager.state != DownloadState.Downloading) {
						break;
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
	
			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.arg2 = 404;
			manager.handler.sendMessage(msg);
			Log.w("HttpConnectionTool", "HTTP Request down is not success!");
		}finally{
			try {
				if(input != null)
				{
					input.close();
				}
				raf.close();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
