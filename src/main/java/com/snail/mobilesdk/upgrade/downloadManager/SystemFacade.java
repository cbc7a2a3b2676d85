package com.snail.mobilesdk.upgrade.downloadManager;

import android.app.Notification;
import android.content.Intent;

/**
 * The system services the download manager uses.
 */
public interface SystemFacade {
    /** Returns the current time in milliseconds. */
    long currentTimeMillis();

    /** Returns the type of the active network, or null when there is none. */
    Integer getActiveNetworkType();

    void sendBroadcast(Intent intent);

    /**
     * The same id given to cancelNotification removes this notification.
     */
    void postNotification(long id, Notification notification);

    void cancelNotification(long id);

    void cancelAllNotifications();

    /**
     * Starts the given thread.
     */
    void startThread(Thread thread);
}
