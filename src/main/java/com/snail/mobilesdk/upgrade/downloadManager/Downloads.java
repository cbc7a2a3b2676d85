package com.snail.mobilesdk.upgrade.downloadManager;

import android.net.Uri;

/**
 * The contract of the download store: its uri, columns and the values of status, control and
 * visibility that DownloadInfo and DownloadNotification read.
 */
public final class Downloads {

    /**
     * Notified when a download thread stops, so the service's pass sees it gone.
     */
    public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://com.snail.mobilesdk.downloads/all_downloads");

    public static final String TABLE = "downloads";

    public static final int CONTROL_RUN = 0;
    public static final int CONTROL_PAUSED = 1;
    /**
     * Set by DownloadThreadForHttp on every failure, next to the failed status.
     */
    public static final int CONTROL_ERROR = 2;

    public static final int VISIBILITY_VISIBLE = 0;
    public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

    /**
     * Codes under 200 are not completed. 200 to 299 mean success and 400 to 599 an error.
     */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED_BY_APP = 193;
    public static final int STATUS_WAITING_TO_RETRY = 194;
    public static final int STATUS_SUCCESS = 200;
    /**
     * Lies in the error range, so it counts as completed and as an error.
     */
    public static final int STATUS_CANNOT_RESUME = 489;

    private Downloads() {
    }

    /** A finished download, successful or not. */
    public static boolean isStatusCompleted(int status) {
        // For example 194 gives false, while 200 and 404 give true.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    /** A download that finished with an error. */
    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    /**
     * total_bytes starts at -1, the same value an unknown length writes.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, version TEXT, no_integrity INTEGER DEFAULT 0, "
            + "hint TEXT, _data TEXT, mimetype TEXT, destination INTEGER DEFAULT 0, visibility INTEGER DEFAULT 1, "
            + "control INTEGER DEFAULT 0, status INTEGER DEFAULT 0, numfailed INTEGER DEFAULT 0, method INTEGER DEFAULT 0, "
            + "lastmod BIGINT DEFAULT 0, notificationpackage TEXT, notificationclass TEXT, notificationextras TEXT, "
            + "cookiedata TEXT, useragent TEXT, referer TEXT, total_bytes INTEGER DEFAULT -1, "
            + "current_bytes INTEGER DEFAULT 0, etag TEXT, deleted INTEGER DEFAULT 0, is_public_api INTEGER DEFAULT 0, "
            + "allowed_network_types INTEGER DEFAULT -1, allow_roaming INTEGER DEFAULT 1, title TEXT, description TEXT, "
            + "bypass_recommended_size_limit INTEGER DEFAULT 0)";
}
