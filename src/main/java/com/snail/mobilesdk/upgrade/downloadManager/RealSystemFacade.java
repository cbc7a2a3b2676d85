package com.snail.mobilesdk.upgrade.downloadManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.snail.MobileSDK;

/**
 * SystemFacade on the application's context.
 */
public class RealSystemFacade implements SystemFacade {
    /**
     * Created on the first getInstance() and kept for the process.
     */
    private static RealSystemFacade sInstance;

    private Context mContext;
    private NotificationManager mNotificationManager;

    private RealSystemFacade(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized RealSystemFacade getInstance() {
        if (sInstance == null) {
            // MobileSDK's context must be set before the first call.
            sInstance = new RealSystemFacade(MobileSDK.getContext());
        }
        return sInstance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            return null;
        }
        return activeInfo.getType();
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public void postNotification(long id, Notification notification) {
        // The long id is cast to int, so ids that differ by 2^32 share one notification.
        // cancelNotification casts the same way.
        mNotificationManager.notify((int) id, notification);
    }

    @Override
    public void cancelNotification(long id) {
        mNotificationManager.cancel((int) id);
    }

    @Override
    public void cancelAllNotifications() {
        mNotificationManager.cancelAll();
    }

    @Override
    public void startThread(Thread thread) {
        // Starts the thread at once; DownloadThreadForHttp.run() then runs on it.
        thread.start();
    }
}
