/*
 * Checks a server for a newer app version and takes the user through updating. checkForNewVersion
 * fetches JSON, and parseCheckResult compares versions and reports through
 * mUpgradeListener.onCheckFinish; the caller then uses showUpgradeDialog, which either opens the
 * app path (update type 0) or goes to downloadNewVersion. downloadNewVersion asks the
 * DownloadManager singleton for the file's state and resumes, starts or installs it, and
 * createDownloadProgressDialog wires the manager's static listener to a progress dialog. On
 * failure retryDownload shows a retry dialog and registers a broadcast receiver that can also
 * retry. Errors, ignore and interruption reach the listener as localized messages, so
 * setUpgradeListener must come before any check.
 */
package com.snail.mobilesdk.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.snail.MobileSDK;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadManager;
import com.snail.mobilesdk.upgrade.downloadManager.Helpers;
import com.snail.mobilesdk.upgrade.downloadManager.RealSystemFacade;
import com.snail.mobilesdk.upgrade.downloadManager.SystemFacade;
import com.snail.selectlanguage.Language;
import com.snail.statistic.listeners.PermissionListener;
import com.snail.util.HttpUtil;
import com.cyrorel.utils.LogUtil;
import com.snail.util.ShareUtil;
import com.snail.util.SnailUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ApkUpgrader.
 */
public class ApkUpgrader {

    public static final String TAG = "ApkUpgrader";

    private int download_status = 0;
    /**
     * Receives check and finish callbacks; it is used without a null check.
     */
    private UpgradeListener mUpgradeListener;
    /**
     * At most one retry receiver is kept; downloadNewVersion and the ignore button unregister it.
     */
    private RetryDownloadReceiver mRetryDownloadReceiver = null;

    /**
     * On a retry broadcast, dismisses the retry dialog and runs the same download path as the
     * try_again button.
     */
    public class RetryDownloadReceiver extends BroadcastReceiver {

        private Activity mActivity;
        private AlertDialog mAlertDialog;
        private UpgradeInfo mUpgradeInfo;

        public RetryDownloadReceiver(AlertDialog alertDialog, Activity activity, UpgradeInfo upgradeInfo) {
            mActivity = activity;
            mAlertDialog = alertDialog;
            mUpgradeInfo = upgradeInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "RetryDownloadReceiver in ApkUpgrader onReceive");
            mAlertDialog.dismiss();
            downloadNewVersion(mActivity, mUpgradeInfo);

        }
    }

    /**
     * Check the new version from the given URL.
     *
     * @param checkUrl the check url
     */
    public void checkForNewVersion(String checkUrl) {
        // A null or empty URL reports address_is_empty without touching the network.
        if (!TextUtils.isEmpty(checkUrl)) {
            HttpUtil.get(checkUrl, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String result) {
                    parseCheckResult(result);
                }

                @Override
                public void onFailure(String errorMsg, Throwable tr) {
                    tr.printStackTrace();
                    notifyUpgradeFinish("network_error");
                }
            });
        } else {
            notifyUpgradeFinish("address_is_empty");
        }
    }

    /**
     * Show the upgrade dialog When the new version exists.
     *
     * @param activity    the current activity
     * @param upgradeInfo the upgrade information
     */
    public void showUpgradeDialog(final Activity activity, final UpgradeInfo upgradeInfo) {
        // Write permission is checked before either update route starts; a denial re-shows this
        // dialog.
        final String SD_WRITE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

        StringBuilder message = new StringBuilder();
        // For version 2.1.0 the text reads find_new, " 2.1.0 ,", then please_update or is_update,
        // then a newline and the app info.
        message.append(Language.getString("upgrade","find_new")).append(" ")
                .append(upgradeInfo.getAppVersion()).append(" ,");

        if (upgradeInfo.isForce()) {
            message.append(Language.getString("upgrade","please_update"));
        } else {
            message.append(Language.getString("upgrade","is_update"));
        }

        String updateInfo = upgradeInfo.getAppInfo();
        message.append("\n").append(updateInfo);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(Language.getString("upgrade","update_title"));
        dialog.setMessage(message.toString());
        // Not cancelable, so the user must pick a button; a forced update offers only confirm.
        dialog.setCancelable(false);
        dialog.setPositiveButton(Language.getString("upgrade","confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                //跳转到Google play更新 / download new apk
                if (SnailUtil.checkPermissionGranted(SD_WRITE_PERMISSION)) {
                    startDownload(dialog, upgradeInfo, activity);

                } else {
                    SnailUtil.requestPermission(activity, SD_WRITE_PERMISSION,
                            new PermissionListener() {
                                @Override
                                public void onGranted(String permissionName) {
                                    startDownload(dialog, upgradeInfo, activity);
                                }

                                @Override
                                public void onDenied(String permissionName) {
                                    Toast.makeText(MobileSDK.getContext(),
                                            Language.getString("upgrade","permission_denied"),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    // the button closed the dialog: ask again (ignore ends a check that is not forced)
                                    showUpgradeDialog(activity, upgradeInfo);
                                }
                            }
                    );
                }
            }
        });

        // Only an unforced update gets the ignore button, which ends the check with the "ignore"
        // message.
        if (!upgradeInfo.isForce()) {
            dialog.setNegativeButton(Language.getString("upgrade","ignore"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    notifyUpgradeFinish("ignore");
                }
            });
        }

        dialog.show();
    }


    /**
     * Jump to google play / just download new version apk.
     * <li/>when the update type is 0, open the app path (e.g. google play).
     * <li/>otherwise download the apk.
     *
     * @param upgradeInfo
     * @param activity
     */
    private void startDownload(DialogInterface dialog, final UpgradeInfo upgradeInfo, Activity activity) {
        // Type 0 opens appPath with ACTION_VIEW, and a forced update also finishes the activity;
        // any other type downloads the APK.
        if (upgradeInfo.getUpdateType() == 0) {
            forwardToGooglePlay(activity, upgradeInfo.getAppPath());

            if (upgradeInfo.isForce()) {
                activity.finish();
            }
        } else {
            downloadNewVersion(activity, upgradeInfo);
            dialog.dismiss();
        }
    }

    /**
     * Parses the version check result and compares it with the current version.
     *
     * @param result the result
     */
    private void parseCheckResult(String result) {
        try {
            LogUtil.i(TAG, "parse check new version: " + result);

            // appversion, isforce, apppath and appvinfo are required, and a missing one throws
            // JSONException, which is reported as unknown_error.
            JSONObject dataObject = new JSONObject(result);
            String newVersion = dataObject.getString("appversion");
            boolean isForce = dataObject.getBoolean("isforce");
            String appPath = dataObject.getString("apppath");
            String appInfo = dataObject.getString("appvinfo");

            // updatetype is optional and defaults to 1, the download route.
            int updateType = 1;
            if (dataObject.has("updatetype")) {
                updateType = dataObject.getInt("updatetype");
            }

            String currentVersion = SnailUtil.getAppVersion();
            // A null local version stops here with get_app_version_failed.
            if (currentVersion == null) {
                notifyUpgradeFinish("get_app_version_failed");
            } else {
                UpgradeInfo upgradeInfo = new UpgradeInfo();
                String msg;
                // A newer version carries the full info; otherwise only the message, path and
                // version go back.
                if (hasNewVersion(currentVersion, newVersion)) {
                    upgradeInfo.setAppInfo(appInfo);
                    upgradeInfo.setAppPath(appPath);
                    upgradeInfo.setAppVersion(newVersion);
                    upgradeInfo.setIsForce(isForce);
                    upgradeInfo.setUpdateType(updateType);
                    mUpgradeListener.onCheckFinish(true, upgradeInfo);

                } else {

                    msg = Language.getString("upgrade","is_already_latest");
                    upgradeInfo.setMessage(msg);
                    // clearCacheFiles finds the cached APK by its path and version
                    upgradeInfo.setAppPath(appPath);
                    upgradeInfo.setAppVersion(newVersion);
                    mUpgradeListener.onCheckFinish(false, upgradeInfo);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            this.notifyUpgradeFinish("unknown_error");
        }

    }


    /**
     * Jump to google play.
     *
     * @param activity the current activity
     * @param appPath  the app path
     */
    public void forwardToGooglePlay(Activity activity, String appPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any URI that some activity can view works here, such as a store link.
        intent.setData(Uri.parse(appPath));
        activity.startActivity(intent);
    }


    /**
     * Downloads the new version.
     *
     * @param activity    the current activity
     * @param upgradeInfo the upgrade information
     */
    public void downloadNewVersion(final Activity activity, final UpgradeInfo upgradeInfo) {

        // Drops the receiver from an earlier failure so repeated retries do not stack
        // registrations.
        if (mRetryDownloadReceiver != null) {
            MobileSDK.getContext().unregisterReceiver(mRetryDownloadReceiver);
            mRetryDownloadReceiver = null;
        }

        // Without mounted storage only a toast appears; the listener is not called.
        if (!SnailUtil.isMountedSDCard()) {
            Toast.makeText(MobileSDK.getContext(),
                    Language.getString("upgrade","sdcard_not_found"), Toast.LENGTH_SHORT).show();

        } else {

            // The name comes from path and version, so a download of the same version is found
            // again on later calls.
            String fileName = Helpers.getDownloadFileName(upgradeInfo.getAppPath(), upgradeInfo.getAppVersion());
            DownloadManager downloadManager = DownloadManager.getInstance();

            int downloadStatus = downloadManager.checkDownloadStatus(fileName);
            switch (downloadStatus) {
                case DownloadManager.STATUS_ERROR:  // unknown error
                    Toast.makeText(MobileSDK.getContext(),
                            Language.getString("upgrade","unknown_error"), Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_UNFINISHED:  // an unfinished download exists, resume it
                    // Resumes the manager's current download id, then shows progress for it.
                    long downloadId = downloadManager.getCurrentDownloadId();
                    downloadManager.resumeDownload(downloadId);
                    createDownloadProgressDialog(activity, upgradeInfo);
                    break;
                case DownloadManager.STATUS_COMPLETED:  // the file is already downloaded
                    // An already downloaded file skips the progress dialog and goes straight to
                    // the install prompt.
                    String filePath = Helpers.getDownloadDir() + "/" + fileName;
                    installNewVersion(activity, filePath);
                    break;
                case DownloadManager.STATUS_NONE:  // no matching download, start a new one
                    // Clears unfinished downloads before starting, so only this one is pending.
                    downloadManager.clearUnCompletedDownloads();
                    downloadManager.startDownload(upgradeInfo.getAppPath(), upgradeInfo.getAppVersion());
                    createDownloadProgressDialog(activity, upgradeInfo);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Creates the download progress dialog.
     *
     * @param activity    the current activity
     * @param upgradeInfo the upgrade information
     */
    private void createDownloadProgressDialog(final Activity activity, final UpgradeInfo upgradeInfo) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(Language.getString("upgrade","downloading"));
        progressDialog.setMessage(Language.getString("upgrade","current_progress"));
        progressDialog.setCanceledOnTouchOutside(false);

        // A cancel on an unforced download dismisses the dialog, which triggers the dismiss
        // listener below and pauses the download.
        if (upgradeInfo.isForce()) {    // if is not forced, we can cancel the download
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }

        // The listener lives in a static field of DownloadManager, so the newest dialog replaces
        // any earlier one's listener.
        DownloadManager.mHttpDownloadListener = new HttpDownloadListener() {

            @Override
            public void onProgress(int progress, int speed) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onFailure(String errorMsg, Throwable t) {
                // The dismiss listener is removed first so a failure or completion does not run
                // the pause and "interrupted" path.
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                retryDownload(activity, upgradeInfo);
                LogUtil.e(TAG, t.getMessage(), t);
            }

            @Override
            public void onCompleted(String saveFilePath, long downloadId) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();

                installNewVersion(activity, saveFilePath);
            }

        };

        progressDialog.show();

        // Attached after show; a dismiss while a download id other than -1 is still incomplete
        // clears the saved download_id, pauses the download and reports "interrupted".
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                DownloadManager downloadManager = DownloadManager.getInstance();
                long downloadId = downloadManager.getCurrentDownloadId();
                if (downloadId != -1 && !downloadManager.isDownloadCompleted(downloadId)) {
                    ShareUtil.clear("download_id");
                    downloadManager.pauseDownload(downloadId);
                    notifyUpgradeFinish("interrupted");
                }
            }
        });
    }

    /**
     * A pop-up window will display whenever the download item encounter network error
     * allow user to retry the download item, or may ignore the error during the download
     * process.
     *
     * @param activity    the activity
     * @param upgradeInfo the upgrade information
     */
    private void retryDownload(final Activity activity, final UpgradeInfo upgradeInfo) {
        // Used by the ignore button to cancel the notification of the current download.
        final SystemFacade systemFacade = RealSystemFacade.getInstance();

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(Language.getString("upgrade","warning"));
        dialog.setMessage(Language.getString("upgrade","download_error_msg"));
        dialog.setCancelable(false);

        dialog.setPositiveButton(Language.getString("upgrade","try_again"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before downloadNewVersion, which also unregisters the retry
                // receiver.
                dialog.dismiss();
                // try_again to download new version
                downloadNewVersion(activity, upgradeInfo);
            }
        });

        if (!upgradeInfo.isForce()) {   // if is not forced we can ignore download process during the error
            dialog.setNegativeButton(Language.getString("upgrade","ignore"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Ignoring cancels the download's notification, unregisters the retry receiver
                    // and ends with the "ignore" message.
                    long downloadId = DownloadManager.getInstance().getCurrentDownloadId();
                    systemFacade.cancelNotification(downloadId);

                    if (mRetryDownloadReceiver != null) {
                        MobileSDK.getContext().unregisterReceiver(mRetryDownloadReceiver);
                        mRetryDownloadReceiver = null;
                    }
                    dialog.dismiss();
                    notifyUpgradeFinish("ignore");
                }
            });
        }

        // The receiver is registered on the app context with the dialog it dismisses, so a
        // DOWNLOAD_RETRY broadcast reruns the download just like try_again.
        IntentFilter filter = new IntentFilter("com.snail.mobilesdk.DOWNLOAD_RETRY");
        AlertDialog alertDialog = dialog.show();
        mRetryDownloadReceiver = new RetryDownloadReceiver(alertDialog, activity, upgradeInfo);
        MobileSDK.getContext().registerReceiver(mRetryDownloadReceiver, filter);

    }

    /**
     * Install the new version.
     *
     * @param activity     the activity
     * @param saveFilePath the save file path
     */
    private void installNewVersion(final Activity activity, final String saveFilePath) {
        //installation progress
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(Language.getString("upgrade","completed"));
        dialog.setMessage(Language.getString("upgrade","completed_message"));
        dialog.setCancelable(false);
        dialog.setPositiveButton(Language.getString("upgrade","install"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Installing clears all notifications, opens the APK by file URI with the
                // package-archive type and finishes the activity.
                RealSystemFacade.getInstance().cancelAllNotifications();

                Uri uri = Uri.fromFile(new File(saveFilePath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Compare the local version.
     *
     * @param localVesion the local version
     * @param serverVesion the server version
     * @return true, if success
     */
    private boolean hasNewVersion(String localVesion, String serverVesion) {

        try {
            // Parts are compared as numbers from the left: local 1.2.9 against server 1.10 ties at
            // 1, then 2 < 10 returns true.
            String[] localv = localVesion.split("\\.");
            String[] serverv = serverVesion.split("\\.");
            // a missing part counts as 0, so 1.2 and 1.2.0 are the same version
            for (int i = 0; i < Math.max(localv.length, serverv.length); i++) {
                int local = i < localv.length ? Integer.valueOf(localv[i]) : 0;
                int server = i < serverv.length ? Integer.valueOf(serverv[i]) : 0;
                if (local < server) {
                    return true;
                } else if (local > server) {
                    return false;
                }
            }

        } catch (Exception e) {
            // A part that is not a number throws NumberFormatException, caught here, so an
            // unparseable version never offers an update.
            LogUtil.e(TAG, e.getMessage(), e);
        }

        // Equal versions, such as 1.2 and 1.2.0, reach here and return false.
        return false;
    }


    /**
     * Notify upgrade finished.
     *
     * @param messageKey the callback message
     */
    private void notifyUpgradeFinish(String messageKey) {
        // The key is looked up among the "upgrade" strings, so the listener receives localized
        // text rather than the key.
        String msg = Language.getString("upgrade",messageKey);
        mUpgradeListener.onUpgradeFinish(msg);
    }

    /**
     * The listener interface for receiving download status events.
     */
    public interface HttpDownloadListener {
        void onProgress(int progress, int speed);

        void onFailure(String errorMsg, Throwable t);

        void onCompleted(String saveFilePath, long downloadId);
    }

    /**
     * Sets the upgrade listener.
     *
     * @param listener the new upgrade listener
     */
    public void setUpgradeListener(UpgradeListener listener) {
        mUpgradeListener = listener;
    }

}
