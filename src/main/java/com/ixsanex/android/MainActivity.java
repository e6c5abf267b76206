/*
 * Looks up its layout and views by name, then either shows the finished status at once or builds a
 * download controller whose progress goes to a ProgressUpdater bound to this activity. retryCount
 * and totalSize are package fields that other classes change; ReconnectTask raises retryCount
 * before each restart.
 */
package com.ixsanex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the download's status, bar and percent, and downloads the file named in
 * res/values/strings.xml unless preferences "file" hold "downfile" = 100.
 */
public class MainActivity extends Activity {
	final String tag = "MainActivity";
	final int progressMax = 100;
	int totalSize;
	/**
	 * Set from outside this class: the resume test sets it to 2 before setup and expects 0 once
	 * progress has moved.
	 */
	int retryCount;

	TextView statusView;
	TextView percentView;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource ids are found at run time by type and name through Md5Util; an unknown name
		// gives 0, as Md5UtilTest shows.
		setContentView(getResourceId("layout", "activity_main"));
		statusView = findViewById(getResourceId("id", "status"));
		progressBar = findViewById(getResourceId("id", "progress"));
		percentView = findViewById(getResourceId("id", "percent"));

		// The value 100 under downfile marks a completed download. Any other value, including a
		// missing one that reads as 0, starts or resumes the download.
		if (getSharedPreferences("file", MODE_PRIVATE).getInt("downfile", 0) == 100) {
			onDownloadFinished();
		} else {
			startDownload();
		}
	}

	/**
	 * Also run by ReconnectTask: the new controller resumes from the stored ranges.
	 */
	final void startDownload() {
		// The controller gets only its listener here, and this activity keeps no reference to it.
		DownloadController controller = new DownloadController(getFilesDir().getPath(),
				getString(getResourceId("string", "file_name")), getString(getResourceId("string", "download_url")), this);
		controller.setListener(new ProgressUpdater(this));
	}

	final void onDownloadFinished() {
		// Same text as MainLauncher.FINISHED, which the tests wait for.
		statusView.setText("\u4e0b\u8f7d\u5b8c\u6210");
	}

	private int getResourceId(String type, String name) {
		return Md5Util.getResourceId(getPackageName(), type, name);
	}
}
