package com.snail.mobilesdk.upgrade.downloadManager;

import android.os.SystemClock;

import com.snail.mobilesdk.upgrade.VersionUtil;
import com.snail.util.HttpUtil;

import java.util.Random;

/**
 * Helpers of the download manager: the download file's name and folder, and the where clause
 * that finds a download by its file.
 */
public class Helpers {
    /**
     * One shared generator, seeded from uptime.
     */
    public static Random sRandom = new Random(SystemClock.uptimeMillis());

    private Helpers() {
    }

    /** "name-version.ext" from the download url, as HttpUtil names its downloads. */
    public static String getDownloadFileName(String url, String version) {
        return HttpUtil.getFileName(url, version);
    }

    /** The download folder on the external storage, created when missing; no trailing "/". */
    public static String getDownloadDir() {
        return HttpUtil.getDirPath(VersionUtil.FOLDER);
    }

    /**
     * Used with getWhereArgsForData: the path goes in as the one argument, not into the SQL text.
     */
    public static String getWhereClauseForData(String column) {
        return column + " = ?";
    }

    public static String[] getWhereArgsForData(String path) {
        return new String[]{path};
    }
}
