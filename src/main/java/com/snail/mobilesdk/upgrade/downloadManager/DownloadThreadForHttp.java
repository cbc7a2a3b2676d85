package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.ContentValues;
import android.content.Context;

import com.snail.MobileSDK;
import com.cyrorel.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one DownloadInfo over HTTP into its file. An existing part of the file is kept and
 * only the rest is asked for (Range). Progress is written to the store as it goes; a network
 * failure leaves the row resumable with control 2 and tells DownloadManager's listener.
 */
public class DownloadThreadForHttp extends Thread {
    private static final String TAG = "DownloadThreadForHttp";
    /**
     * Data is copied in chunks of 8 KB.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Progress goes to the store only when at least 64 KB and 500 ms have both passed since the
     * last write.
     */
    private static final long MIN_PROGRESS_STEP = 64 * 1024;
    private static final long MIN_PROGRESS_TIME = 500;

    private Context mContext;
    private SystemFacade mSystemFacade;
    private DownloadInfo mInfo;

    /** The download's row is gone or the download was paused. */
    private static class StopRequest extends Exception {
        StopRequest(String message) {
            super(message);
        }
    }

    public DownloadThreadForHttp(Context context, SystemFacade systemFacade, DownloadInfo info) {
        mContext = context;
        mSystemFacade = systemFacade;
        mInfo = info;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        ContentValues result = new ContentValues();
        try {
            File file = new File(mInfo.mFileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Bytes already on disk are kept and not asked for again. A missing file starts at 0.
            long have = file.exists() ? file.length() : 0;

            connection = (HttpURLConnection) new URL(mInfo.mUri).openConnection();
            // The connect may take 15 s and each read may wait 20 s before an IOException, which
            // leaves the row waiting to retry.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            if (mInfo.mUserAgent != null) {
                connection.setRequestProperty("User-Agent", mInfo.mUserAgent);
            }
            if (have > 0) {
                // With 1000 bytes on disk this asks for "bytes=1000-", everything from byte 1000
                // on.
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            // 416 means the range starts past the end. When the file's length equals the stored
            // total, nothing is left to fetch.
            if (code == 416 && have > 0 && have == mInfo.mTotalBytes) {
                // the file was already whole
                finish(result, Downloads.STATUS_SUCCESS, have, have);
                return;
            }
            // 200 means the server ignored the range and sends the whole body, so the write starts
            // over at byte 0.
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // A 4xx or 5xx code is kept as the status. Any other answer, such as a redirect,
                // becomes STATUS_CANNOT_RESUME.
                result.put("status", code >= 400 && code < 600 ? code : Downloads.STATUS_CANNOT_RESUME);
                failed(result, "HTTP " + code, null);
                return;
            }
            // -1 when the length is unknown or above Integer.MAX_VALUE.
            long length = connection.getContentLength();
            // The total counts the kept bytes: 1000 on disk and a body of 500 give 1500. An
            // unknown length keeps -1.
            long total = length < 0 ? -1 : have + length;
            String etag = connection.getHeaderField("ETag");

            ContentValues values = new ContentValues();
            values.put("total_bytes", total);
            values.put("current_bytes", have);
            values.put("etag", etag);
            // This first write can stop the thread before a byte is read, when the row is gone or
            // paused.
            report(values);

            long current = transfer(connection.getInputStream(), file, have);
            // A body that ends short of a known total counts as a network failure, so the row
            // waits to retry instead of passing as done.
            if (total != -1 && current != total) {
                throw new IOException("connection closed at " + current + " of " + total + " bytes");
            }
            finish(result, Downloads.STATUS_SUCCESS, current, current);
        } catch (StopRequest e) {
            LogUtil.d(TAG, "download " + mInfo.mId + " stopped: " + e.getMessage());
            // A stop writes no status; the row keeps what was last written.
            mInfo.mHasActiveThread = false;
            // a pass of the service sees the thread gone
            mContext.getContentResolver().notifyChange(Downloads.ALL_DOWNLOADS_CONTENT_URI, null);
        } catch (IOException e) {
            LogUtil.e(TAG, "download " + mInfo.mId + " failed: " + e.getMessage(), e);
            // failed() adds control 2 and counts the failure.
            result.put("status", Downloads.STATUS_WAITING_TO_RETRY);
            failed(result, e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private long transfer(InputStream in, File file, long offset) throws IOException, StopRequest {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            // Anything past offset is cut off. With offset 0, after a 200 answer, the old file is
            // emptied.
            out.setLength(offset);
            out.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            long current = offset;
            long reported = offset;
            long reportedTime = mSystemFacade.currentTimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = mSystemFacade.currentTimeMillis();
                if (current - reported >= MIN_PROGRESS_STEP && now - reportedTime >= MIN_PROGRESS_TIME) {
                    ContentValues values = new ContentValues();
                    values.put("current_bytes", current);
                    report(values);
                    reported = current;
                    reportedTime = now;
                }
            }
            return current;
        } finally {
            // Both streams close even when report() stops the thread mid-download.
            out.close();
            in.close();
        }
    }

    /** Writes progress; stops when the row is gone or the download was paused. */
    private void report(ContentValues values) throws StopRequest {
        values.put("lastmod", mSystemFacade.currentTimeMillis());
        // No updated row means the download's row no longer exists.
        if (DownloadDatabase.getInstance().update(mInfo.mId, values, null, null) == 0) {
            throw new StopRequest("deleted");
        }
        // Pause is read from mInfo, not from the row just written.
        if (mInfo.mControl == Downloads.CONTROL_PAUSED) {
            throw new StopRequest("paused");
        }
    }

    private void finish(ContentValues values, int status, long current, long total) {
        values.put("status", status);
        values.put("current_bytes", current);
        values.put("total_bytes", total);
        // A success clears the failure count.
        values.put("numfailed", 0);
        values.put("lastmod", mSystemFacade.currentTimeMillis());
        // the thread ends with the store's change, under the lock of DownloadService's passes
        synchronized (DownloadDatabase.getInstance()) {
            mInfo.mHasActiveThread = false;
            DownloadDatabase.getInstance().update(mInfo.mId, values, null, null);
        }
        mInfo.sendIntentIfRequested();
    }

    private void failed(ContentValues values, final String message, Throwable cause) {
        values.put("control", Downloads.CONTROL_ERROR);
        values.put("numfailed", mInfo.mNumFailed + 1);
        values.put("lastmod", mSystemFacade.currentTimeMillis());
        synchronized (DownloadDatabase.getInstance()) {
            mInfo.mHasActiveThread = false;
            DownloadDatabase.getInstance().update(mInfo.mId, values, null, null);
        }
        // Only 4xx, 5xx and 489 end here as completed. 194 waits to retry and sends no intent.
        if (Downloads.isStatusCompleted(values.getAsInteger("status"))) {
            mInfo.sendIntentIfRequested();
        }

        // The listener always gets a Throwable. Without a cause, an IOException carries the
        // message.
        final Throwable t = cause != null ? cause : new IOException(message);
        MobileSDK.handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so it may be null by then.
                if (DownloadManager.mHttpDownloadListener != null) {
                    DownloadManager.mHttpDownloadListener.onFailure(message, t);
                }
            }
        });
    }
}
