/*
 * Lifecycle of a DownloadManager; only Downloading lets DownloadThread keep reading.
 */
package com.ixsanex.android;

enum DownloadState {
	Downloading,

	Pause,

	Ready,
}
