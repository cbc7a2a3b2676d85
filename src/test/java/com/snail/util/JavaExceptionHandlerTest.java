package com.snail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.snail.SnailApp;
import com.snail.server.LogServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JavaExceptionHandlerTest {

	private LogServer server;
	/**
	 * The default handler is global to the JVM, so it is put back after each test.
	 */
	private Thread.UncaughtExceptionHandler saved;

	@Before
	public void setUp() throws Exception {
		server = new LogServer();
		saved = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(saved);
		server.close();
	}

	@Test
	public void crashWritesLogUploadsItOncePerLifeCycle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File trace = new File(app.getExternalFilesDir(""), "trace.log");
		Files.write(trace.toPath(), "engine trace".getBytes(StandardCharsets.UTF_8));
		CatcherInfo info = CatcherInfo.getInstance();
		info.setGameId("129");
		info.setChannelName("snail_android");
		info.setGameName("太极熊猫");
		info.setErrorUrl(server.url("/crashlog/api/app"));
		info.setGameFilePath(trace.getPath());

		// Both crashes must reach the previous handler: the first after its upload, the second
		// straight away, hence a count of 2.
		final CountDownLatch previousCalled = new CountDownLatch(2);
		// This is set before initExceptionCatcher, so it becomes the handler that
		// JavaExceptionHandler hands on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previousCalled.countDown());
		SnailUtil.initExceptionCatcher(app, info, false);
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof JavaExceptionHandler);

		crash(handler, "boom");
		LogServer.Request upload = server.await("/crashlog/api/app", 10000);
		assertNotNull(upload);
		assertEquals("太极熊猫", new JSONObject(upload.fields.get("params")).getString("gameName"));
		assertTrue(new String(upload.files.get("file"), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));
		// The crash text goes as "file", and the zipped game trace goes as "file1".
		assertEquals("snail_error_temp.log", upload.fileNames.get("file"));
		Map<String, byte[]> zipped = LogServer.unzip(upload.files.get("file1"));
		assertEquals("engine trace", new String(zipped.values().iterator().next(), StandardCharsets.UTF_8));
		// On success the temp log goes, and this life cycle is marked as reported.
		long end = System.currentTimeMillis() + 10000;
		// The mark is written on the crashing thread after the upload, so it is polled for.
		while (!SnailApp.getLifeCycleID().equals(ShareUtil.read("life_cycle_id", "")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(SnailApp.getLifeCycleID(), ShareUtil.read("life_cycle_id", ""));
		assertFalse(new File(SnailUtil.getDirPath("crash"), "snail_error_temp.log").exists());

		// A second crash in the same life cycle goes straight to the previous handler.
		crash(handler, "again");
		assertTrue(previousCalled.await(10, TimeUnit.SECONDS));
		// Still one request: the second crash was not reported again.
		assertEquals(1, server.requests("/crashlog/api/app").size());
	}

	private static void crash(final Thread.UncaughtExceptionHandler handler, final String message) {
		// The handler waits for the upload before it hands on, as a dying thread would; the test does not wait for that.
		Thread t = new Thread(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException(message)));
		// As a daemon, the thread cannot keep the JVM alive if the handler stays blocked.
		t.setDaemon(true);
		t.start();
	}
}
