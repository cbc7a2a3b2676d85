package com.snail.mobilesdk.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.snail.MobileSDK;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadDatabase;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadManager;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadReceiver;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadService;
import com.snail.mobilesdk.upgrade.downloadManager.Helpers;
import com.snail.mobilesdk.upgrade.downloadManager.RealSystemFacade;
import com.snail.stub.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Drives the update check and DownloadManager against a local UpdateServer. The test plays the
 * system's part of running DownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpgraderTest {

    private UpdateServer server;
    private Application app;
    private Activity activity;
    private byte[] apk;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        // the singletons outlive a test in Robolectric's sandbox: start each test from a new process state
        for (Class<?> c : new Class<?>[]{DownloadDatabase.class, RealSystemFacade.class}) {
            // The field names must match the singletons' static fields, or getDeclaredField throws
            // before any test runs.
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Static state outlives a test as well, so a listener or a running flag from an earlier
        // test is cleared.
        DownloadManager.mHttpDownloadListener = null;
        DownloadService.isDownloading = false;

        app = RuntimeEnvironment.getApplication();
        // The download directory must be writable: the permission is granted and storage is
        // reported mounted.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the game's launcher activity, which the progress notification opens
        ComponentName launcher = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The plain activity hosts the update dialogs and receives the install intent.
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        server = new UpdateServer();
        // 300 KiB of seeded random bytes. A misplaced or repeated range shows up in the
        // byte-for-byte comparison, and seed 7 keeps runs reproducible.
        apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        server.putFile("/game.apk", apk);
    }

    @After
    public void tearDown() {
        server.stop();
        // a dialog left on screen would lay itself out while the next test's application is set up
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Runs the dismissals queued on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newVersionIsDownloadedNotifiedAndInstalled() throws Exception {
        // The second argument is false here; the forced-update test passes true.
        server.setCheck("/check", false, server.url("/game.apk"), "1.1", "bug fixes", null);
        // an earlier download's completion notification still holds its pending intent
        PendingIntent.getBroadcast(app, 0, new Intent("com.snail.mobilesdk.DOWNLOAD_OPEN")
                .setClassName(app, DownloadReceiver.class.getName()).putExtra("id", 99L), 0);

        VersionUtil.checkNewVersion(activity, server.url("/check"));
        AlertDialog upgrade = waitForDialog(null);
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog install = waitForDialog(upgrade);
        // The file name joins the URL's name with the offered version: game.apk and 1.1 give
        // game-1.1.apk.
        File file = new File(Helpers.getDownloadDir(), "game-1.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification is posted under the row's _id.
        Notification done = shadowOf(nm).getNotification((int) queryLong("_id", file));
        assertNotNull(done);
        assertEquals("Download Completed", shadowOf(done).getContentText().toString());
        assertNull(done.getChannelId());
        // a tap on it opens the file and the download is no longer notified
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());
        // After the tap, the row's visibility is 0, so it is no longer notified.
        assertEquals(0, queryLong("visibility", file));

        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("file", intent.getData().getScheme());
        assertEquals(file.getAbsolutePath(), intent.getData().getPath());
    }

    @Test
    public void newerVersionWithMorePartsIsOfferedAndAskedAgainAfterPermissionDenied() throws Exception {
        // the installed version is 1.0
        server.setCheck("/check", true, server.url("/game.apk"), "1.0.1", "bug fixes", null);
        VersionUtil.checkNewVersion(activity, server.url("/check"));
        AlertDialog upgrade = waitForDialog(null);

        // Denied before the click, so the click asks through a fragment tagged with the permission
        // name. The result is then delivered by hand with request code 1.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().findFragmentByTag("android.permission.WRITE_EXTERNAL_STORAGE")
                .onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // the forced update is asked again
        assertTrue(waitForDialog(upgrade).isShowing());
    }

    @Test
    public void interruptedDownloadResumesFromItsStoredRow() throws Exception {
        server.setCheck("/check", true, server.url("/game.apk"), "1.1", "bug fixes", null);
        // The server drops the transfer after 100 KiB (102400 bytes).
        server.failAfter(100 * 1024);

        VersionUtil.checkNewVersion(activity, server.url("/check"));
        AlertDialog upgrade = waitForDialog(null);
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the cut transfer leaves a resumable row and asks whether to try again
        AlertDialog retry = waitForDialog(upgrade);
        File file = new File(Helpers.getDownloadDir(), "game-1.1.apk");
        assertEquals(100 * 1024, file.length());
        // The row keeps the control value the test expects of a cut transfer, which lets the retry
        // resume it.
        assertEquals(2, queryLong("control", file));
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForDialog(retry);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        UpdateServer.Request last = server.requests().get(server.requests().size() - 1);
        // The resumed request asks only for the rest: "bytes=102400-".
        assertEquals("bytes=" + (100 * 1024) + "-", last.range);
        assertEquals(200, queryLong("status", file));
    }

    @Test
    public void checkDownloadStatusTellsNewPartialCompleteAndRunning() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        // Per the test name: 1235 means no row, 1236 partial, 1238 complete, 1237 running. A null
        // name gives 1239.
        assertEquals(1235, manager.checkDownloadStatus("game-2.0.apk"));
        assertEquals(1239, manager.checkDownloadStatus(null));

        // Status 193 with control 1: 400 of 1000 bytes are present.
        long partial = storeRow("game-2.1.apk", 193, 1, 1000, 400);
        assertEquals(1236, manager.checkDownloadStatus("game-2.1.apk"));
        assertEquals(partial, manager.getCurrentDownloadId());

        storeRow("game-2.2.apk", 200, 0, 1000, 1000);
        assertEquals(1238, manager.checkDownloadStatus("game-2.2.apk"));

        // a finished row whose file is short is dropped
        File shortFile = new File(Helpers.getDownloadDir(), "game-2.3.apk");
        // The row says finished, but only 10 of 1000 bytes are on disk. It reads as new and the
        // row is deleted.
        storeRow("game-2.3.apk", 200, 0, 1000, 10);
        assertEquals(1235, manager.checkDownloadStatus("game-2.3.apk"));
        assertEquals(-1, queryLong("_id", shortFile));

        long running = storeRow("game-2.4.apk", 192, 0, 1000, 500);
        // Status 192 alone is not enough; the static running flag must be set too.
        DownloadService.isDownloading = true;
        assertEquals(1237, manager.checkDownloadStatus("game-2.4.apk"));
        assertEquals(running, manager.getCurrentDownloadId());
    }

    @Test
    public void alreadyLatestClearsTheCachedApk() throws Exception {
        File cached = new File(Helpers.getDownloadDir(), "game-1.0.apk");
        storeRow("game-1.0.apk", 200, 0, 1000, 1000);
        server.setCheck("/check", false, server.url("/game.apk"), "1.0", "", null);

        final AtomicReference<String> message = new AtomicReference<String>();
        VersionUtil.checkNewVersion(activity, server.url("/check"), new CheckUpdateListener() {
            @Override
            public void onCheckFinished(String msg) {
                message.set(msg);
            }
        });
        // The callback can arrive before the file and row are removed, so all three are waited
        // for.
        waitFor(() -> message.get() != null && !cached.exists() && queryLong("_id", cached) == -1);
        assertFalse(cached.exists());
    }

    /** A stored download of fileName with a file of fileBytes bytes. */
    private long storeRow(String fileName, int status, int control, long total, int fileBytes) throws IOException {
        File file = new File(Helpers.getDownloadDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[fileBytes]);
        }
        ContentValues values = new ContentValues();
        values.put("uri", server.url("/game.apk"));
        values.put("_data", file.getAbsolutePath());
        values.put("status", status);
        values.put("control", control);
        values.put("total_bytes", total);
        values.put("current_bytes", fileBytes);
        return DownloadDatabase.getInstance().insert(values);
    }

    /** A column of the download stored for file, -1 if there is none. */
    private long queryLong(String column, File file) {
        // Rows are matched on the absolute path, so the File must be built the same way storeRow
        // builds it.
        Cursor c = DownloadDatabase.getInstance().query(-1, new String[]{column}, "_data = ?",
                new String[]{file.getAbsolutePath()}, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Waits for a showing alert dialog other than previous, skipping progress dialogs, and returns
     * the latest one.
     */
    private AlertDialog waitForDialog(AlertDialog previous) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Plays the system: runs the main looper and the services the code starts, until done. */
    private void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                    if (service != null) {
                        service.destroy();
                    }
                    service = Robolectric.buildService(DownloadService.class, started).create();
                }
                // Each recorded start is delivered as one startCommand, with flags 0 and startId
                // 1.
                service.startCommand(0, 1);
            }
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Leaves the download threads time to progress between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
