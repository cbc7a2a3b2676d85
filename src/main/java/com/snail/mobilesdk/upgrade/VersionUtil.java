/*
 * Entry points that run a version check and connect ApkUpgrader's callbacks to the app's UI.
 * doCheck makes a fresh ApkUpgrader, gives it a listener, and starts the check. A newer version
 * leads, on the activity's UI thread, either straight to downloadNewVersion when DownloadService
 * reports a running download or to the upgrade dialog. An up-to-date result deletes the cached APK
 * for the reported version on a background thread and passes the message to the optional
 * CheckUpdateListener, which also receives every message sent through onUpgradeFinish.
 */
package com.snail.mobilesdk.upgrade;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Environment;

import com.snail.MobileSDK;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadService;
import com.snail.mobilesdk.upgrade.downloadManager.Downloads;
import com.snail.mobilesdk.upgrade.downloadManager.Helpers;
import com.cyrorel.utils.LogUtil;
import com.snail.util.SnailUtil;

import java.io.File;

/**
 * The Class VersionUtil.
 */
public class VersionUtil {
    public static final String TAG = "VersionUtil";
    /**
     * Name of the public downloads directory from Environment.
     */
    public static final String FOLDER = Environment.DIRECTORY_DOWNLOADS;

    /**
     * Checks for a new version of the application.
     *
     * @param activity the activity
     * @param url the check url
     */
    public static void checkNewVersion(final Activity activity, String url) {
        // Without a listener, results are only logged.
        doCheck(activity, url, null);
    }

    /**
     * Check new version.
     *
     * @param activity the activity
     * @param url the check url
     * @param checkUpdateListener the check update listener
     */
    public static void checkNewVersion(final Activity activity, String url, CheckUpdateListener checkUpdateListener) {
        doCheck(activity, url, checkUpdateListener);
    }

    /**
     * Does check updates the version.
     *
     * @param activity the activity
     * @param url the check url
     * @param checkUpdateListener the check update listener
     */
    private static void doCheck(final Activity activity, String url, final CheckUpdateListener checkUpdateListener) {
        // Each check gets its own upgrader, so its retry receiver and listener are separate from
        // other checks.
        final ApkUpgrader apkUpgrader = new ApkUpgrader();

        apkUpgrader.setUpgradeListener(new UpgradeListener() {

            @Override
            public void onCheckFinish(boolean haveNewVersion, final UpgradeInfo upgradeInfo) {
                if (haveNewVersion) {
                    LogUtil.i(TAG, "check finished. has new version");
                    // Dialogs are built on the activity's UI thread, whichever thread delivered
                    // the check result.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // if app is downloading cancel pop up dialog
                            if (DownloadService.isDownloading) {
                                // With a download already running the prompt is skipped;
                                // downloadNewVersion then resumes, installs or restarts it
                                // according to its status.
                                apkUpgrader.downloadNewVersion(activity, upgradeInfo);
                            } else {
                                apkUpgrader.showUpgradeDialog(activity, upgradeInfo);
                            }
                        }
                    });
                } else {
                    LogUtil.i(TAG, "check finished. is latest version already");
                    // Deletes any APK cached for the version the server reports, since the app is
                    // already current.
                    clearCacheFiles(upgradeInfo);
                    String message = upgradeInfo.getMessage();
                    // The listener is optional; without it the message is dropped.
                    if (checkUpdateListener != null) {
                        checkUpdateListener.onCheckFinished(message);
                    }
                }

            }

            @Override
            public void onUpgradeFinish(String message) {
                LogUtil.i(TAG, "upgrade finish. msg is " + message);
                if (checkUpdateListener != null) {
                    checkUpdateListener.onCheckFinished(message);
                }
            }
        });

        apkUpgrader.checkForNewVersion(url);

    }

    /**
     * task will be triggered after the check new version,
     * if current version is already newest we clear relative cache apk files
     *
     * @param upgradeInfo the upgrade information
     */
    static void clearCacheFiles(final UpgradeInfo upgradeInfo) {
        // Without mounted storage no cleanup is attempted.
        if (SnailUtil.isMountedSDCard()) {
            // File and content-provider work runs on a new thread, off the caller's thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Same name rule as downloadNewVersion, so this targets the file a
                        // download of this version would have produced.
                        String fileName = Helpers.getDownloadFileName(upgradeInfo.getAppPath(), upgradeInfo.getAppVersion());
                        String downloadFilePath = Helpers.getDownloadDir() + "/" + fileName;
                        File deleteFile = new File(downloadFilePath);

                        if (deleteFile.exists()) {
                            boolean deleteFileResult = deleteFile.delete();
                            LogUtil.d(TAG, "method clearCacheFiles delete file result is:" + deleteFileResult);
                            // The database row is deleted only after the file is, matching its
                            // _data column against the full path.
                            if (deleteFileResult) {
                                ContentResolver resolver = MobileSDK.getContext().getContentResolver();
                                String selection = Helpers.getWhereClauseForData("_data");

                                int deleteRows = resolver.delete(
                                        Downloads.ALL_DOWNLOADS_CONTENT_URI,
                                        selection,
                                        Helpers.getWhereArgsForData(downloadFilePath)
                                );
                                LogUtil.d(TAG, "method clearCacheFiles delete database data rows is:" + deleteRows);
                            }
                        } else {
                            LogUtil.d(TAG, deleteFile + " not exists.");
                        }

                    } catch (Exception e) {
                        // Any failure during cleanup is logged and otherwise ignored.
                        LogUtil.e(TAG, "method clearCacheFiles occurred an exception, and message is:" + e.getMessage(), e);
                    }
                }
            }).start();

        }
    }

}
