/*
 * Drives MainActivity under Robolectric against a local Jetty file server on the port named in the
 * download_url string. The real download runs on background threads while idleUntil pumps the main
 * looper. The tests cover a full download, a resume from a stored partial range, five spaced
 * retries ending in failure and then a clean start, and a start skipped because the preferences
 * mark completion. ranges records every Range header the server saw, so a test can prove which
 * bytes were asked for.
 */
package com.ixsanex.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String url = context.getString(R.string.download_url);
	/**
	 * The same place startDownload saves to: the files directory plus the file_name string.
	 */
	private final File saved = new File(context.getFilesDir(), context.getString(R.string.file_name));
	/** The Range headers that the server was asked for. */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private Server server;

	/** Serves data under the URL setting, on its address, with Range answered by 206. */
	private byte[] serve(int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding Random with the size makes the content the same on every run for a given size.
		new Random(size).nextBytes(data);
		File dir = Files.createTempDirectory("www").toFile();
		// The file is named after the last segment of the URL path, so that request path finds it
		// in the served directory.
		Files.write(new File(dir, new File(new URL(url).getPath()).getName()).toPath(), data);
		ResourceHandler files = new ResourceHandler();
		files.setBaseResource(ResourceFactory.of(files).newResource(dir.toPath()));
		// Binds to the URL's own port, so the address the activity reads from its strings reaches
		// this server.
		server = new Server(new InetSocketAddress("127.0.0.1", new URL(url).getPort()));
		server.setHandler(new Handler.Wrapper(files) {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				// Recorded before delegating, so a request without Range adds null; the list is
				// copy-on-write because server threads add to it while the test reads it.
				ranges.add(request.getHeaders().get("Range"));
				return super.handle(request, response, callback);
			}
		});
		server.start();
		return data;
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/** Idles the main looper, while background threads run, until done holds or 10 s pass. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s cap. The sleep lets background threads post their
		// work, and idle then runs it. A timeout returns silently, so callers assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	private static void runUntil(MainActivity activity, String status) throws InterruptedException {
		// contentEquals compares the CharSequence directly, since getText need not return a
		// String.
		idleUntil(() -> status.contentEquals(activity.statusView.getText()));
		assertEquals(status, activity.statusView.getText().toString());
	}

	@Test
	public void downloadsWholeFileWithProgress() throws Exception {
		byte[] data = serve(5000);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		runUntil(activity, MainLauncher.FINISHED);

		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		assertEquals("100%", activity.percentView.getText().toString());
		assertEquals(100, context.getSharedPreferences("file", Context.MODE_PRIVATE).getInt("downfile", 0));
		// A finished download leaves the completion mark in the preferences and no stored ranges
		// for the URL.
		assertTrue(new DownloadDatabase(context).getSegments(url).isEmpty());
	}

	@Test
	public void resumesOnlyTheMissingBytes() throws Exception {
		byte[] data = serve(60);
		// Builds a half-done state by hand: the first 25 bytes are written, the file is sized to
		// its full 60, and one range 0-59 is stored with 25 complete.
		RandomAccessFile part = new RandomAccessFile(saved, "rw");
		part.write(data, 0, 25);
		part.setLength(data.length);
		part.close();
		DownloadDatabase store = new DownloadDatabase(context);
		store.saveSegments(Arrays.asList(new DownloadSegment(0, 0, data.length - 1, 0, url)));
		store.updateSegment(0, 25, url);

		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = start.get();
		// Set on the built activity before setup, so the start in onCreate already sees 2 retries.
		activity.retryCount = 2;
		start.setup();
		runUntil(activity, MainLauncher.FINISHED);

		// Exactly one request, from start plus complete size to the end (0 + 25 = 25 through 59),
		// and no request without Range.
		assertEquals(Arrays.asList("bytes=25-59"), ranges);
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		assertEquals("100%", activity.percentView.getText().toString());
		// progress moving forward resets the retries
		assertEquals(0, activity.retryCount);
	}

	@Test
	public void retriesFiveTimesFiveSecondsApartThenFails() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowLooper looper = shadowOf(getMainLooper());
		// due holds the time of the previous retry, so each later retry can be checked to fall
		// exactly 5000 ms after it.
		long due = 0;
		for (int retry = 1; retry <= 5; retry++) {
			// Waits until a task is scheduled in the future, which is the pending retry after a
			// failure.
			idleUntil(() -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
			// with no server each failure comes at once, so a retry is due 5 s after the one before;
			// the start may move the clock on after the first failure
			if (retry > 1) {
				assertEquals(due + 5000, looper.getNextScheduledTaskTime().toMillis());
			}
			due = looper.getNextScheduledTaskTime().toMillis();
			// Idles to 1 ms before the retry to show the count unchanged, then 1 ms more to run
			// it.
			looper.idleFor(Duration.ofMillis(due - 1 - SystemClock.uptimeMillis()));
			assertEquals(retry - 1, activity.retryCount);
			looper.idleFor(Duration.ofMillis(1));
			assertEquals(retry, activity.retryCount);
		}
		// After the fifth retry fails, the failure text must appear instead of a sixth retry.
		runUntil(activity, MainLauncher.FAILED);

		// no range was stored from the unknown length, so a start with the server up gets the file
		byte[] data = serve(5000);
		runUntil(Robolectric.setupActivity(MainActivity.class), MainLauncher.FINISHED);
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void startAfterCompletionDownloadsNothing() throws Exception {
		// Marks completion before the activity starts, so onCreate takes the finished branch.
		context.getSharedPreferences("file", Context.MODE_PRIVATE).edit().putInt("downfile", 100).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(MainLauncher.FINISHED, activity.statusView.getText().toString());

		// Gives background work time to run; with no server up, a file that still doesn't exist
		// shows no download began.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertFalse(saved.exists());
	}
}
