package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.snail.MobileSDK;
import com.snail.mobilesdk.upgrade.ApkUpgrader;
import com.cyrorel.utils.LogUtil;
import com.snail.util.ShareUtil;

import java.io.File;

/**
 * Starts, pauses and resumes the APK downloads kept in DownloadDatabase; DownloadService runs
 * them. The id of the current download is kept in ShareUtil under "download_id".
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /** No download of the file: start a new one. */
    public static final int STATUS_NONE = 1235;
    /** An unfinished download of the file: resume it. */
    public static final int STATUS_UNFINISHED = 1236;
    /** The file is being downloaded. */
    public static final int STATUS_RUNNING = 1237;
    /** The file is downloaded. */
    public static final int STATUS_COMPLETED = 1238;
    /**
     * Returned for a null name or when the lookup throws.
     */
    public static final int STATUS_ERROR = 1239;

    private static final String KEY_DOWNLOAD_ID = "download_id";

    /** Receives the progress, the failure and the completion of the current download. */
    public static ApkUpgrader.HttpDownloadListener mHttpDownloadListener;

    private static DownloadManager sInstance;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * Looks the file up among the downloads. An unfinished or running download becomes the
     * current one; a finished one whose file is gone or short, or one that failed, is dropped.
     */
    public int checkDownloadStatus(String fileName) {
        if (fileName == null) {
            return STATUS_ERROR;
        }
        try {
            // Rows are matched by the full path in _data, so fileName must be the name
            // startDownload built from url and version.
            String path = Helpers.getDownloadDir() + "/" + fileName;
            DownloadDatabase database = DownloadDatabase.getInstance();
            Cursor cursor = database.query(-1, new String[]{"_id", "status", "control", "total_bytes"},
                    Helpers.getWhereClauseForData("_data"), Helpers.getWhereArgsForData(path), "_id DESC");
            try {
                if (!cursor.moveToFirst()) {
                    return STATUS_NONE;
                }
                long id = cursor.getLong(0);
                int status = cursor.getInt(1);
                int control = cursor.getInt(2);
                long total = cursor.getLong(3);
                File file = new File(path);

                if (status == Downloads.STATUS_SUCCESS) {
                    // A finished row counts only while its file exists at the recorded total size.
                    // Otherwise the row is deleted and the file is downloaded anew.
                    if (file.exists() && file.length() == total) {
                        return STATUS_COMPLETED;
                    }
                    database.delete(id, null, null);
                    return STATUS_NONE;
                }
                // A failed row stays in the store but is reported as none, so the caller starts a
                // new download with a new row.
                if (Downloads.isStatusError(status)) {
                    return STATUS_NONE;
                }
                // Saved before the running check, so an unfinished or a running download becomes
                // the current one.
                ShareUtil.save(KEY_DOWNLOAD_ID, String.valueOf(id));
                // Running needs all three: the row says running, it is not paused, and the service
                // has a live download thread. A row left running after its process ended counts as
                // unfinished.
                if (status == Downloads.STATUS_RUNNING && control == Downloads.CONTROL_RUN && DownloadService.isDownloading) {
                    return STATUS_RUNNING;
                }
                return STATUS_UNFINISHED;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkDownloadStatus failed: " + e.getMessage(), e);
            return STATUS_ERROR;
        }
    }

    /** The id of the current download, -1 if there is none. */
    public long getCurrentDownloadId() {
        // A missing, empty or non-numeric stored value all mean -1.
        String id = ShareUtil.read(KEY_DOWNLOAD_ID, null);
        if (id == null || id.length() == 0) {
            return -1;
        }
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Stores a new download of url as "name-version.ext" in the download folder, makes it the
     * current one and starts the service. Returns its id, -1 on failure.
     */
    public long startDownload(String url, String version) {
        Context context = MobileSDK.getContext();
        String path = Helpers.getDownloadDir() + "/" + Helpers.getDownloadFileName(url, version);
        // A leftover file at the path is deleted first, so the new download does not continue from
        // it.
        new File(path).delete();

        ContentValues values = new ContentValues();
        values.put("uri", url);
        values.put("version", version);
        values.put("_data", path);
        values.put("mimetype", "application/vnd.android.package-archive");
        values.put("visibility", Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        values.put("status", Downloads.STATUS_PENDING);
        values.put("control", Downloads.CONTROL_RUN);
        values.put("notificationpackage", context.getPackageName());
        values.put("lastmod", System.currentTimeMillis());
        // On -1 nothing is saved and the service is not started.
        long id = DownloadDatabase.getInstance().insert(values);
        if (id != -1) {
            ShareUtil.save(KEY_DOWNLOAD_ID, String.valueOf(id));
            startService(context);
        }
        return id;
    }

    /** Lets a paused or failed download run again from where its file ends. */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put("control", Downloads.CONTROL_RUN);
        values.put("status", Downloads.STATUS_PENDING);
        values.put("visibility", Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The service starts only when a row with the id was updated.
        if (DownloadDatabase.getInstance().update(id, values, null, null) > 0) {
            startService(MobileSDK.getContext());
        }
    }

    /** Stops a download; its thread ends and its notification goes. */
    public void pauseDownload(long id) {
        ContentValues values = new ContentValues();
        values.put("control", Downloads.CONTROL_PAUSED);
        values.put("status", Downloads.STATUS_PAUSED_BY_APP);
        // The service is not started here; it learns of the change through the store's
        // notification.
        DownloadDatabase.getInstance().update(id, values, null, null);
    }

    public boolean isDownloadCompleted(long id) {
        Cursor cursor = DownloadDatabase.getInstance().query(id, new String[]{"status"}, null, null, null);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == Downloads.STATUS_SUCCESS;
        } finally {
            cursor.close();
        }
    }

    /** Deletes every download that did not end successfully, with its partial file. */
    public void clearUnCompletedDownloads() {
        DownloadDatabase database = DownloadDatabase.getInstance();
        String where = "status != ?";
        String[] args = new String[]{String.valueOf(Downloads.STATUS_SUCCESS)};
        // Files go before their rows, since the paths are read from those rows. The same where and
        // args later delete exactly these rows.
        Cursor cursor = database.query(-1, new String[]{"_data"}, where, args, null);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    new File(path).delete();
                }
            }
        } finally {
            cursor.close();
        }
        database.delete(-1, where, args);
        // The current id is cleared even when it named a finished download.
        ShareUtil.clear(KEY_DOWNLOAD_ID);
    }

    private void startService(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }
}
