/*
 * Splits one HTTP download into byte ranges, saves them through DownloadDatabase and runs one
 * DownloadThread per range, each writing into the same file at its own offset. prepare must run
 * before startDownload. It either reloads saved ranges and sums their completed bytes, or deletes
 * stale data and creates fresh ranges sized from the content length. Every DownloadThread reads
 * state after each chunk, so pause stops them. DownloadHandler calls cancel when the size is
 * reached, which removes the saved ranges. Progress and failures reach the caller only as messages
 * on handler.
 */
package com.ixsanex.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class DownloadManager {

	private String url;
	String saveDir;
	String fileName;
	private List<DownloadSegment> segments;
	/**
	 * With the value 1, initSegments builds a single range covering the whole file.
	 */
	private int threadCount = 1;
	private Context context;

	private int fileLength;
	private int downloaded = 0;

	Handler handler;
	DownloadDatabase store;

	/**
	 * Marked volatile because DownloadThreads poll it while other threads set it through pause and
	 * startDownload.
	 */
	volatile DownloadState state = DownloadState.Ready;

	public DownloadManager(String url, String dir, final String fileName,Context context, Handler handler) {
		this.url = url;
		this.saveDir = dir;
		this.context = context;
		this.handler = handler;
		this.fileName = fileName;
		store = new DownloadDatabase(this.context);
	}

	
	/**
	 * Runs a PostRequestTask on a new thread; its result or failure arrives on handler as a
	 * message with what set to 100 or 400.
	 */
	public static void postAsync(String url, String postValues,final Handler handler)
	{
		new Thread(new PostRequestTask(url, postValues, handler)).start();
	}

	/**
	 * Returns null when the URL cannot be parsed or opened, logging the exception. No request is
	 * sent at this point.
	 */
	static HttpURLConnection openConnection(String strUrl)
	{

		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) new URL(strUrl).openConnection();

		} catch (Exception e) {
			Log.e("URLConnection exception",e.toString());
			urlConn = null;
		}
		return urlConn;
	}
	
	/**
	 * Reads the content length, sizes the file to it so each range can seek to its own offset,
	 * then saves new ranges with nothing completed. When that fails no ranges are saved, and the
	 * failure goes to DownloadHandler as from a DownloadThread.
	 */
	private void initSegments() {

		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			fileLength = conn.getContentLength();

			File dir = new File(saveDir);
			if (!dir.exists()) {

				dir.mkdir();
			}

			File file = new File(dir, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			try (RandomAccessFile randOut = new RandomAccessFile(file, "rwd")) {
				randOut.setLength(fileLength);
			}
		} catch (Exception e) {
			e.printStackTrace();

			segments = null;
			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.arg2 = 404;
			handler.sendMessage(msg);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Example: fileLength 1000 and threadCount 3 give size 333 and the ranges 0-332 and
		// 333-665, while the last range, 666-999, takes the remainder.
		int size = fileLength / threadCount;

		segments = new ArrayList<DownloadSegment>();

		for (int i = 0; i < threadCount - 1; i++) {
		
			DownloadSegment segment = new DownloadSegment(i, i * size,
					(i + 1) * size - 1, 0, url);
			segments.add(segment);
		}

		DownloadSegment segment = new DownloadSegment(threadCount - 1,
				(threadCount - 1) * size, fileLength - 1, 0, url);
		segments.add(segment);
		
		store.saveSegments(segments);
	}

	public final void prepare() {
		
		// Reset so that a second prepare does not add the completed bytes twice.
		downloaded = 0;

		
		segments = store.getSegments(url);
		
		
		File targetFile = new File(this.saveDir + "/" + fileName);
		if (!targetFile.exists()) {
			
			store.delete(url);
			
			
			initSegments();
		} else {
			// A file with no saved ranges cannot be resumed, so it is removed and the download
			// starts over.
			if (segments.size() <= 0) {
				
				targetFile.delete();

				
				store.delete(url);

				
				initSegments();
			} else {
				// The total is one past the last range's inclusive end position. The completed
				// bytes are summed into downloaded.
				fileLength = segments.get(segments.size() - 1)
						.getEndPos() + 1;

				for (DownloadSegment d : segments) {
					downloaded += d.getCompleteSize();
				}
			}
		}
	}

	public final void startDownload() {
		// Nothing runs before prepare has loaded segments. A second call while Downloading starts
		// no duplicate threads.
		if (this.segments != null && this.state != DownloadState.Downloading) {
			this.state = DownloadState.Downloading;
			for (DownloadSegment d : segments) {

				new DownloadThread(this, d.getThreadId(), d.getStartPos(), d.getEndPos(), d.getCompleteSize(), d.getUrl())
						.start();
			}
		}
	}

	/**
	 * Running threads stop after writing their current chunk, when they next read state.
	 */
	public final void pause() {
		this.state = DownloadState.Pause;
		this.store.close();
	}

	public final void cancel() {
		this.store.delete(this.url);
		this.store.close();
	}

	public final int getFileLength() {
		return fileLength;
	}

	public final int getDownloaded() {
		return downloaded;
	}
}
