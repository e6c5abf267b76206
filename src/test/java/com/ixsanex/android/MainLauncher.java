/*
 * Runs the activity against whatever download_url names, idling the main looper 100 ms at a time
 * with a real 100 ms sleep in between, for at most ten minutes per start. Each pass builds a line
 * from retryCount, status and percent and prints it with the elapsed seconds only when it differs
 * from the last one printed. A start ends on the finished or failed text and then prints the saved
 * file's length and MD5; the second start shows what a reopen does after the first.
 */
package com.ixsanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs MainActivity, idles the main looper in step with the clock and
 * prints the status and percent texts as they change; then starts it once more, as a user
 * reopening the app. Not one of the tests: `mvn -B test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncher {
	/**
	 * Compared against statusView text both here and in MainActivityTest, so each must equal the
	 * text the app sets.
	 */
	static final String FINISHED = "\u4e0b\u8f7d\u5b8c\u6210";
	static final String FAILED = "\u6587\u4ef6\u4e0b\u8f7d/\u6821\u9a8c\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc";

	@Test
	public void run() throws Exception {
		start();
		System.out.println("--- started again");
		start();
	}

	private void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String shown = "";
		long begin = System.currentTimeMillis();
		while (System.currentTimeMillis() - begin < 600000) {
			// idleFor also moves the looper clock on, so delayed tasks such as the retries come
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String now = "retries " + activity.retryCount + "  " + activity.statusView.getText() + " " + activity.percentView.getText();
			if (!now.equals(shown)) {
				shown = now;
				System.out.printf("%6.1f s  %s%n", (System.currentTimeMillis() - begin) / 1000.0, now);
			}
			String status = activity.statusView.getText().toString();
			if (status.equals(FINISHED) || status.equals(FAILED)) {
				break;
			}
			Thread.sleep(100);
		}
		File file = new File(activity.getFilesDir(), activity.getString(R.string.file_name));
		// Prints what reached disk whether the start finished or failed; fileMd5 gives null for
		// something it can't read as a file.
		System.out.println("saved " + file.length() + " bytes, md5 " + Md5Util.fileMd5(file));
	}
}
