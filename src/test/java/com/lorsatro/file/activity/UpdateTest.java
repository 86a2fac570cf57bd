/*
 * Runs the update flow against a local HttpServer whose address reaches UmengUpdateAgent through
 * the update.server system property. The agent fetches a properties text, compares its version
 * with the app's versionName, and MainActivity shows a dialog when it is newer. The server answers
 * /update with the text in newest, /app.apk with seeded random bytes, and any other path with 404.
 * Requests for /missing.apk first block on the refuse latch, so a test can act while that download
 * is still pending. The tests then follow the dialog's buttons into DownStore, the saved file, the
 * installer intent and StatusUtil.FLAG.
 */
package com.lorsatro.file.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lorsatro.file.controller.StatusUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** The update check and download against an update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private HttpServer server;
	private String base;
	/**
	 * Body of /update, set by check before MainActivity is built and read by the handler on the
	 * server's thread.
	 */
	private String newest;
	/**
	 * The package served at /app.apk. It is filled from Random(7), so its bytes are the same on
	 * each run and can be compared with the saved file.
	 */
	private final byte[] apk = new byte[300000];
	/**
	 * Holds every /missing.apk request until a test counts it down; stop counts it down as well,
	 * so a handler still waiting on it is released.
	 */
	private final CountDownLatch refuse = new CountDownLatch(1);
	/**
	 * Counts answered requests for any path, and is raised only after the response stream is
	 * closed; check waits on it to know the update text was served.
	 */
	private final AtomicInteger asked = new AtomicInteger();
	private Application app;
	private MainActivity main;

	@Before
	public void serve() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new Random(7).nextBytes(apk);
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/missing.apk")) {
					try {
						// Interruption is turned into an IOException, the only checked exception
						// that handle may throw.
						refuse.await();
					} catch (InterruptedException e) {
						throw new java.io.IOException(e);
					}
				}
				byte[] body = path.equals("/update") ? newest.getBytes("UTF-8")
						: path.equals("/app.apk") ? apk : null;
				// For a 404 the length -1 means no body is sent.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
				asked.incrementAndGet();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The agent reads this property each time update is called, so it must be set before
		// MainActivity starts the check.
		System.setProperty("update.server", base + "/update");
	}

	@After
	public void stop() {
		// Clearing the property makes the agent ask no server and report NO_UPDATE unless a later
		// test sets it again.
		System.clearProperty("update.server");
		refuse.countDown();
		server.stop(0);
	}

	/** Opens the main screen and waits for the update check to be answered. */
	private Dialog check(String version, String file) throws Exception {
		// Builds the properties text the agent loads. version is compared with the app's
		// versionName, updateLog and path go into the UpdateResponse, and path joins base with
		// file, for example base plus /app.apk.
		newest = "version=" + version + "\nupdateLog=修复了问题\npath=" + base + file + "\n";
		main = Screens.main("/mnt");
		// The agent posts its answer to the main thread only after the request, so once the server
		// has answered the looper is idled for up to a second more until a dialog shows.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return asked.get() > 0;
			}
		});
		long end = System.currentTimeMillis() + 1000;
		while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Null when no dialog appeared within that second, as happens for a version that is not
		// newer.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Version 1.2 counts as newer here, so the dialog's title carries it and its text is the
		// update log sent by the server.
		Dialog dialog = check("1.2", "/app.apk");
		assertTrue(((TextView) dialog.findViewById(R.id.updatetitle)).getText().toString()
				.contains("1.2"));
		assertEquals("修复了问题",
				((TextView) dialog.findViewById(R.id.updateSM)).getText().toString());
		assertTrue(dialog.findViewById(R.id.submit).performClick());
		// Clicking submit opens DownStore, which downloads the package and finishes itself when
		// done.
		final DownStore store = Screens.next(main, DownStore.class);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.isFinishing();
			}
		});
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		// The download is expected under the app's external files directory, named after the last
		// segment of the URL.
		File file = new File(app.getExternalFilesDir(null), "app.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// The installer intent is read from the application's shadow, where the started activity
		// is recorded.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void theSameVersionIsNotOffered() throws Exception {
		// In this test 1.0 is not newer than the app's versionName, so isNewer returns false, the
		// agent reports NO_UPDATE and no dialog appears.
		assertNull(check("1.0", "/app.apk"));
	}

	@Test
	public void aRefusedDownloadNeverCompletes() throws Exception {
		Dialog dialog = check("2.0", "/missing.apk");
		// cencle1 sends the download to the background; StatusUtil.FLAG stays false while refuse
		// holds the server, and it turns true once the 404 answer ends the download.
		assertTrue(dialog.findViewById(R.id.cencle1).performClick());
		assertEquals("进入后台下载", ShadowToast.getTextOfLatestToast());
		assertFalse(StatusUtil.FLAG);
		refuse.countDown();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StatusUtil.FLAG;
			}
		});
		// The refused download leaves no non-empty file and starts no installer.
		assertFalse(new File(app.getExternalFilesDir(null), "missing.apk").length() > 0);
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void backstageClosesTheScreenWhileTheDownloadGoesOn() throws Exception {
		assertTrue(check("2.0", "/missing.apk").findViewById(R.id.submit).performClick());
		DownStore store = Screens.next(main, DownStore.class);
		// backstage finishes DownStore at once while the download goes on and later sets
		// StatusUtil.FLAG.
		Screens.click(store, R.id.backstage);
		assertTrue(store.isFinishing());
		assertFalse(StatusUtil.FLAG);
		refuse.countDown();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StatusUtil.FLAG;
			}
		});
	}
}
