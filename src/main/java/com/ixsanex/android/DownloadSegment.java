/*
 * Immutable value for one stored range: the thread that owns it, its inclusive start and end byte
 * offsets, the bytes done so far and its URL, matching one row of the segment table.
 */
package com.ixsanex.android;

/**
 * One inclusive byte range of a download, with the bytes of it already completed.
 */
final class DownloadSegment {
	private final int threadId;
	private final int startPos;
	private final int endPos;
	/**
	 * Bytes already written from startPos on. In the resume test, range 0-59 stored with 25 done
	 * leads to a request for bytes=25-59.
	 */
	private final int completeSize;
	private final String url;

	DownloadSegment(int threadId, int startPos, int endPos, int completeSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = completeSize;
		this.url = url;
	}

	public final int getThreadId() {
		return threadId;
	}

	public final int getStartPos() {
		return startPos;
	}

	public final int getEndPos() {
		return endPos;
	}

	public final int getCompleteSize() {
		return completeSize;
	}

	public final String getUrl() {
		return url;
	}
}
