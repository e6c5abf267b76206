/*
 * Runs a local Jetty server that echoes each request, and checks that DownloadManager.postAsync
 * hands its result to a main-looper handler. Success arrives as what 100 with the body as obj, and
 * a failed connection arrives as what 400.
 */
package com.ixsanex.android;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private final List<Message> got = new ArrayList<Message>();
	private final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles the original message once handleMessage
			// returns.
			got.add(Message.obtain(msg));
		}
	};

	private Message next() throws InterruptedException {
		// Waits for one message more than were there on entry and returns it. If idleUntil gives
		// up after about 10 s, get throws IndexOutOfBoundsException.
		int count = got.size();
		MainActivityTest.idleUntil(() -> got.size() > count);
		return got.get(count);
	}

	@Test
	public void postAsyncHandsOnTheBodyOrTheFailure() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the connector below.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				// Echoes the method and the body, so "POST a=1&b=2" proves both the verb and the
				// payload in one assertion.
				Content.Sink.write(response, true, request.getMethod() + " " + Content.Source.asString(request), callback);
				return true;
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/post";

		DownloadManager.postAsync(url, "a=1&b=2", handler);
		Message ok = next();
		assertEquals(100, ok.what);
		assertEquals("POST a=1&b=2", ok.obj);

		// With the server stopped, the same URL can no longer be reached, and postAsync reports
		// that as what 400.
		server.stop();
		DownloadManager.postAsync(url, "a=1", handler);
		assertEquals(400, next().what);
	}
}
