package com.snail.mobilesdk.upgrade.downloadManager;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.IBinder;

import com.cyrorel.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the stored downloads: each change of the store brings a pass that reads the rows into
 * DownloadInfo snapshots, starts those that are ready and refreshes the notifications. The
 * service stops when a pass ends with no download thread running.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /** True while a download thread runs. */
    public static boolean isDownloading;

    private SystemFacade mSystemFacade;
    private DownloadNotification mNotifier;
    private final Map<Long, DownloadInfo> mDownloads = new HashMap<Long, DownloadInfo>();
    private ContentObserver mObserver;
    private UpdateThread mUpdateThread;
    /**
     * Set by each change and cleared by the update thread before a pass, so a change during a pass
     * causes exactly one more pass.
     */
    private boolean mPendingUpdate;
    /**
     * Once set, changes are ignored. This instance is stopping, and a new start creates a new one.
     */
    private boolean mStopping;
    /**
     * volatile: written on the main thread, read by the update thread for stopSelfResult.
     */
    private volatile int mLastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSystemFacade = RealSystemFacade.getInstance();
        mNotifier = new DownloadNotification(this, mSystemFacade);
        // no handler: onChange runs on the thread that changed the store
        mObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                updateFromProvider();
            }
        };
        getContentResolver().registerContentObserver(Downloads.ALL_DOWNLOADS_CONTENT_URI, true, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start id makes stopSelfResult with an earlier one fail, which keeps the service
        // alive.
        mLastStartId = startId;
        updateFromProvider();
        // If the process dies, the system does not restart the service; the next start from
        // DownloadManager runs the downloads again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    /**
     * Changes that arrive while a thread runs collapse into the one pending flag, so at most one
     * update thread exists.
     */
    private void updateFromProvider() {
        synchronized (this) {
            if (mStopping) {
                return;
            }
            mPendingUpdate = true;
            if (mUpdateThread == null) {
                mUpdateThread = new UpdateThread();
                mSystemFacade.startThread(mUpdateThread);
            }
        }
    }

    private class UpdateThread extends Thread {
        UpdateThread() {
            super("Download Service");
        }

        @Override
        public void run() {
            boolean keepService = false;
            for (;;) {
                synchronized (DownloadService.this) {
                    if (!mPendingUpdate) {
                        // Cleared under the lock, so a change after this point starts a fresh
                        // thread.
                        mUpdateThread = null;
                        // a start that came meanwhile keeps the service; once stopped, a new
                        // start makes a new one, so this one stops listening
                        if (!keepService && stopSelfResult(mLastStartId)) {
                            mStopping = true;
                            getContentResolver().unregisterContentObserver(mObserver);
                        }
                        return;
                    }
                    mPendingUpdate = false;
                }
                keepService = false;
                long now = mSystemFacade.currentTimeMillis();
                // Ids from earlier passes. Those missing from this cursor lose their info and
                // notification below.
                Set<Long> gone = new HashSet<Long>(mDownloads.keySet());
                DownloadDatabase database = DownloadDatabase.getInstance();
                // a download thread ends under the same lock, so no pass reads its row as
                // running once the thread is gone
                synchronized (database) {
                    Cursor cursor = database.query(-1, null, null, null, null);
                    try {
                        DownloadInfo.Reader reader = new DownloadInfo.Reader(database, cursor);
                        int idColumn = cursor.getColumnIndexOrThrow("_id");
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idColumn);
                            gone.remove(id);
                            DownloadInfo info = mDownloads.get(id);
                            if (info != null) {
                                reader.updateFromDatabase(info);
                            } else {
                                info = reader.newDownloadInfo(DownloadService.this, mSystemFacade);
                                mDownloads.put(id, info);
                            }
                            info.startIfReady(now);
                            if (info.mHasActiveThread) {
                                keepService = true;
                            }
                        }
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "reading the downloads failed: " + e.getMessage(), e);
                    } finally {
                        cursor.close();
                    }
                }
                for (Long id : gone) {
                    mDownloads.remove(id);
                    mSystemFacade.cancelNotification(id);
                }
                // Reflects only the last pass; a thread started by startIfReady sets it through
                // keepService.
                isDownloading = keepService;
                mNotifier.updateNotification(mDownloads.values());
            }
        }
    }
}
