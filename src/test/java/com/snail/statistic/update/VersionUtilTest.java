package com.snail.statistic.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.android.gl2jni.GL2JNIActivity;
import com.snail.jointoperation.SnailJointOperationSDK;
import com.snail.stub.update.UpdateServer;
import com.snail.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {

	private UpdateServer server;
	private Activity activity;
	/**
	 * 200 KiB, filled in setUp with seed 7.
	 */
	private final byte[] apk = new byte[200 * 1024];

	@Before
	public void setUp() throws Exception {
		server = new UpdateServer();
		new Random(7).nextBytes(apk);
		server.putFile("/apk/game.apk", apk);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// The installed package's signature; the downloaded archive below reports the same one.
		installed.signatures = new Signature[] { new Signature("0a0b0c") };
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		String apkUrl = server.url("/apk/game.apk");
		server.setCheck("/check", false, apkUrl, "1.1", "New raid", null);
		// The path the download code itself derives from the directory, URL and version.
		File target = new File(HttpUtil.getFullPath("Download", apkUrl, "1.1"));
		// What the device's package parser reads from the downloaded file.
		PackageInfo archive = new PackageInfo();
		archive.packageName = activity.getPackageName();
		archive.signatures = new Signature[] { new Signature("0a0b0c") };
		// getPackageArchiveInfo for this path returns this package name and signature, so the
		// downloaded file matches the installed app.
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);

		SnailJointOperationSDK.versionCheck(server.url("/check"));
		AlertDialog offer = await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The message text is concatenated with no spaces around the version.
		assertEquals("Find a new version1.1are you sure to update?\nNew raid", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Waits for a dialog other than the offer.
		AlertDialog done = await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		assertEquals("Completed", shadowOf(done).getTitle().toString());
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file", install.getData().getScheme());
		assertEquals(target.getPath(), install.getData().getPath());
		// Handing the file to the installer also finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadResumesFromAPartialFile() throws Exception {
		String apkUrl = server.url("/apk/game.apk");
		File target = new File(HttpUtil.getFullPath("Download", apkUrl, "2.0"));
		// The first 5000 bytes are already on disk, so only "bytes=5000-" is requested.
		Files.write(target.toPath(), Arrays.copyOf(apk, 5000));
		String path = download(apkUrl, "2.0");
		assertEquals(target.getPath(), path);
		assertEquals("bytes=5000-", server.requests().get(server.requests().size() - 1).range);
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void deniedStorageBringsTheForcedUpdateBack() throws Exception {
		String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
		shadowOf(activity.getApplication()).denyPermissions(storage);
		server.setCheck("/check", true, server.url("/apk/game.apk"), "1.1", "New raid", null);
		SnailJointOperationSDK.versionCheck(server.url("/check"));
		AlertDialog offer = await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment asking = activity.getFragmentManager().findFragmentByTag(storage);
		asking.onRequestPermissionsResult(1, new String[] { storage }, new int[] { PackageManager.PERMISSION_DENIED });
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offer.isShowing());
	}

	@Test
	public void downloadStartsOverWhenTheServerIgnoresTheRange() throws Exception {
		// Answers every request with the whole file and status 200, ignoring Range. Appending to
		// the 5000-byte file would give 5000 + 204800 bytes, and the comparison below would fail.
		HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		whole.start();
		String apkUrl = "http://127.0.0.1:" + whole.getAddress().getPort() + "/game.apk";
		File target = new File(HttpUtil.getFullPath("Download", apkUrl, "2.1"));
		Files.write(target.toPath(), Arrays.copyOf(apk, 5000));
		String path = download(apkUrl, "2.1");
		whole.stop(0);
		assertEquals(target.getPath(), path);
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
	}

	private String download(String apkUrl, String version) throws InterruptedException {
		// A one-element array lets the anonymous listener hand back its result.
		final String[] path = new String[1];
		HttpUtil.download(activity, apkUrl, "Download", version, new HttpUtil.HttpDownloadListener() {
			public void onProgress(int percent) {
			}

			public void onFailure(String info, Throwable e) {
				// A failure also ends the wait; the path assertion then fails showing the info.
				path[0] = "failed " + info;
			}

			public void onCompleted(String p) {
				path[0] = p;
			}
		});
		await(() -> path[0] != null);
		return path[0];
	}

	@Test
	public void bigVersionNeedsALargerFirstDifferenceWithMissingPartsAsZero() {
		// isBigVersion(old, new) is true only when new is larger at the first differing part.
		// Parts compare as numbers (9 < 10), missing parts count as 0, and a non-numeric part
		// gives false.
		assertTrue(VersionUtil.isBigVersion("1.2.9", "1.3.0"));
		assertTrue(VersionUtil.isBigVersion("1.9", "1.10"));
		assertFalse(VersionUtil.isBigVersion("1.3.0", "1.2.9"));
		assertFalse(VersionUtil.isBigVersion("1.2", "1.2"));
		assertTrue(VersionUtil.isBigVersion("1.2", "1.2.1"));
		assertFalse(VersionUtil.isBigVersion("1.2", "1.2.0"));
		assertFalse(VersionUtil.isBigVersion("1.2", "1.x"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
		return (T) ShadowAlertDialog.getLatestAlertDialog();
	}
}
