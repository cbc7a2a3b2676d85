/*
 * Turns a snapshot of DownloadInfo objects into status-bar notifications through SystemFacade.
 * updateNotification first groups running, visible downloads by package into mNotifications and,
 * per group, hides a paused group, posts a retry notification for an error, or posts a progress
 * notification. It then posts a separate notification for each completed download whose visibility
 * asks for one. The progress path also reports a percentage to
 * DownloadManager.mHttpDownloadListener. The completion path hands the file name to that listener
 * and clears the stored "download_id".
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.snail.MobileSDK;
import com.snail.selectlanguage.Language;
import com.cyrorel.utils.LogUtil;
import com.snail.util.ShareUtil;
import com.snail.util.SnailUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class DownloadNotification {
	private static final String TAG = "DownloadNotification";
    
	Context mContext;
	private SystemFacade mSystemFacade;
	/**
	 * Groups keyed by package name, rebuilt from scratch on each updateActiveNotification call.
	 */
	HashMap<String, NotificationItem> mNotifications;

	/**
	 * Running means status 100 to 199 with visibility null, 0 or 1; completed means status 200 or
	 * more with visibility 1.
	 */
	static final String WHERE_RUNNING =
        "(status >= '100') AND (status <= '199') AND " +
        "(visibility IS NULL OR visibility == '0' OR visibility == '1')";
	static final String WHERE_COMPLETED =
        "status >= '200' AND visibility == '1'";

	DownloadNotification(Context ctx, SystemFacade systemFacade) {
		mContext = ctx;
		mSystemFacade = systemFacade;
		mNotifications = new HashMap<String, NotificationItem>();
	}

	/**
	 * Update the notification ui.
	 * 
	 * @param downloads
	 *            the new collection of downloads
	 */
	public void updateNotification(Collection<DownloadInfo> downloads) {
		updateActiveNotification(downloads);
		updateCompletedNotification(downloads);
	}

	private void updateActiveNotification(Collection<DownloadInfo> downloads) {
		LogUtil.d(TAG, "updateActiveNotification called");
		// Clearing first keeps byte totals and titles from being added twice across snapshots.
		mNotifications.clear();

		for (DownloadInfo download : downloads) {
			if (!isActiveAndVisible(download)) {
				continue;
			}

			String packageName = download.mPackage;
			long max = download.mTotalBytes;
			long progress = download.mCurrentBytes;
			long id = download.mId;
			String title = download.mTitle;
			if (title == null || title.length() == 0) {
				title = SnailUtil.getAppName();
			}

			// The first download seen for a package fixes the group's id, description, control,
			// uri and version; later ones only add a title and bytes. For example, ids 5 and 7
			// from one package post under id 5, and the control of id 5 picks the branch below.
			if (!mNotifications.containsKey(packageName)) {
				NotificationItem item = new NotificationItem();
				item.mId = (int) id;
				item.mPackageName = packageName;
				item.mDescription = download.mDescription;
				item.mControl = download.mControl;
				item.mUri = download.mUri;
				item.mVersion = download.mVersion; 
				item.addItem(title, progress, max);
				mNotifications.put(packageName, item);
			} else {
				NotificationItem item = mNotifications.get(packageName);
				item.addItem(title, progress, max);
			}
			
		}

		Iterator<NotificationItem> itr = mNotifications.values().iterator();
		while (itr.hasNext()) {
			NotificationItem item = itr.next();
			Log.d(TAG, "current mControl is:"+item.mControl);
			// The branch follows the control value copied from the group's first download only.
			switch (item.mControl) {
			case Downloads.CONTROL_PAUSED:
				// stopped: remove the notification and hide the download
				mSystemFacade.cancelNotification(item.mId);
				// Writing visibility 2 makes isActiveAndVisible skip this download in later
				// snapshots, so the cancelled notification is not posted again.
				ContentValues values = new ContentValues();
				values.put("visibility", 2);
				DownloadDatabase.getInstance().update(item.mId, values, null, null);
				
				break;
			case Downloads.CONTROL_ERROR:
				Log.d(TAG, "updateActiveNotification error called");
				Notification.Builder builder = new Notification.Builder(mContext);

				builder.setLargeIcon(BitmapFactory.decodeResource(
						mContext.getResources(),
						SnailUtil.getResId("notification_large", "drawable")));
				builder.setSmallIcon(SnailUtil.getResId("notification", "drawable"));

				builder.setContentText(Language.getString("upgrade", "download_error_msg"));
				builder.setWhen(mSystemFacade.currentTimeMillis());
				
				// The retry broadcast carries the group's uri and version. With request code 0 and
				// FLAG_UPDATE_CURRENT, every error notification shares one PendingIntent whose
				// extras are replaced by the latest post.
				Intent intent = new Intent("com.snail.mobilesdk.DOWNLOAD_RETRY");
				intent.putExtra("uri", item.mUri);
				intent.putExtra("version", item.mVersion);
				
				builder.setContentTitle(SnailUtil.getAppName())
						.setContentIntent(
										PendingIntent.getBroadcast(MobileSDK.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				mSystemFacade.postNotification(item.mId, builder.build());
				break;
			default:
				
				Log.d(TAG, "updateActiveNotification run called "+downloadingBuilder);
				// One builder is kept across calls and groups, so values set by an earlier post,
				// such as the number badge, stay unless set again here.
				if (downloadingBuilder == null) {
					downloadingBuilder = new Notification.Builder(mContext);
				}

				downloadingBuilder.setLargeIcon(BitmapFactory.decodeResource(
						mContext.getResources(),
						SnailUtil.getResId("notification_large", "drawable")));
				downloadingBuilder.setSmallIcon(SnailUtil
						.getResId("notification", "drawable"));

				// compute the notification title
				StringBuilder title = new StringBuilder(item.mTitles[0]);
				// With four titles A, B, C, D the title starts "A, B", the badge shows 4, and the
				// suffix counts the 2 titles not shown.
				if (item.mTitleCount > 1) {
					title.append(", ");
					title.append(item.mTitles[1]);
					downloadingBuilder.setNumber(item.mTitleCount);
					if (item.mTitleCount > 2) {
						String defrest = Language.getDefaulLanguage("还有 ", "There is ");
						String defproject = Language.getDefaulLanguage(" 项", " project");
						title.append(defrest + (item.mTitleCount - 2) + defproject);
					}
				} else {
					downloadingBuilder.setContentText(item.mDescription);
				}

				downloadingBuilder.setContentTitle(title);
				// compute the progress value
				// an unknown size (-1) shows an indeterminate bar
				downloadingBuilder.setProgress((int) item.mTotalTotal, (int) item.mTotalCurrent, item.mTotalTotal == -1);

				// The group totals are cast to int before the percentage is computed.
				downloadingBuilder.setContentText(getDownloadingText((int)item.mTotalTotal, (int)item.mTotalCurrent));
				
				downloadingBuilder.setOngoing(true);
				
				Intent upgradingIntent = getUpgradingIntent();
				// Tapping the progress notification opens the app's launcher activity.
				downloadingBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, upgradingIntent, 0));
				mSystemFacade.postNotification(item.mId, downloadingBuilder.build());
				break;
			}
		}
	}

	Notification.Builder downloadingBuilder;
	
	/**
	 * Builds a fresh MAIN/LAUNCHER intent that reuses only the component of the package manager's
	 * launch intent for the app package.
	 */
	private Intent getUpgradingIntent() {
		Context context = MobileSDK.getContext();
		PackageManager pm = context.getPackageManager();
		
		Intent intent = pm.getLaunchIntentForPackage(SnailUtil.getAppPackage());
		Intent intentLauncher = new Intent();
		intentLauncher.setComponent(intent.getComponent());
		intentLauncher.setAction("android.intent.action.MAIN");
		intentLauncher.addCategory("android.intent.category.LAUNCHER"); 
		return intentLauncher;
	}
	
	/**
	 * This runs on every updateNotification call, so a completed download that stays visible is
	 * posted again. A successful one also fires onCompleted again each time.
	 */
	private void updateCompletedNotification(Collection<DownloadInfo> downloads) {
		for (DownloadInfo download : downloads) {
			if (!isCompleteAndVisible(download)) {
				continue;
			}
			createNotification(download);
		}
	}

	private void createNotification(final DownloadInfo download) {
		Log.d(TAG, "createNotification method called");
		Notification.Builder builder = new Notification.Builder(mContext);

		builder.setSmallIcon(SnailUtil.getResId("notification", "drawable"));
		builder.setLargeIcon(BitmapFactory.decodeResource(
				mContext.getResources(),
				SnailUtil.getResId("notification_large", "drawable")));
		long id = download.mId;
		String title = download.mTitle;
		if (title == null || title.length() == 0) {
			title = Language.getDefaulLanguage("未命名", "Unnamed");
		}

		String caption;
		Intent intent;
		// Status values in the error range get the hide action. All other completed statuses count
		// as success.
		if (Downloads.isStatusError(download.mStatus)) {
			caption = Language.getDefaulLanguage("下载失败", "Download Failed");
			intent = new Intent("com.snail.mobilesdk.DOWNLOAD_HIDE");
		} else {
			
			if(download.mFileName != null){
				// The listener is called on the thread of MobileSDK.handler, not the caller's
				// thread, and only when a file name was recorded.
				MobileSDK.handler.post(new Runnable() {
					@Override
					public void run() {
						if (DownloadManager.mHttpDownloadListener != null) {
							DownloadManager.mHttpDownloadListener.onCompleted(download.mFileName, download.mId);
						}
					}
				});
			}
			ShareUtil.clear("download_id");
			caption = Language.getDefaulLanguage("下载完成", "Download Completed");
			intent = new Intent("com.snail.mobilesdk.DOWNLOAD_OPEN");
		}

		// Both actions are routed explicitly to DownloadReceiver with the download id, which is
		// also the request code, so each download keeps its own pending intent.
		intent.setClassName(mContext.getPackageName(),
				DownloadReceiver.class.getName());
		intent.putExtra("id", id);
		
		// The timestamp shown is the download's last modification time, not the time of posting.
		builder.setWhen(download.mLastMod);

		builder.setContentTitle(title)
				.setContentText(caption)
				.setContentIntent(
								PendingIntent.getBroadcast(mContext, (int) id, intent, 0));
		mSystemFacade.postNotification(download.mId, builder.build());
	}

	/**
	 * Whether the download is running and its notification is not hidden.
	 */
	private boolean isActiveAndVisible(DownloadInfo download) {
		// Visibility 2 is the value the paused branch writes to hide a download.
		return (100 <= download.mStatus && download.mStatus < 200)
				&& download.mVisibility != 2;
	}

	/**
	 * Whether the download has finished and should notify on completion.
	 */
	private boolean isCompleteAndVisible(DownloadInfo download) {
		// Status 200 or more includes failures, so failed downloads also get a notification here
		// when their visibility asks for one.
		return (download.mStatus >= 200)
				&& download.mVisibility == Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
	}

	/**
	 * Helper function to build the downloading text.
	 */
	private String getDownloadingText(long totalBytes, long currentBytes) {
		String percentText = "";
		// A total of 0 or -1 (unknown) yields empty text and skips the progress callback.
		if (totalBytes <= 0) {
			percentText = "";
		} else {
			// For example, 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25%" and reported
			// to onProgress with a second argument of 0.
			long progress = currentBytes * 100 / totalBytes;
			percentText = (progress) + "%";
			if (DownloadManager.mHttpDownloadListener != null) {
				DownloadManager.mHttpDownloadListener.onProgress((int)progress, 0);
			}
		}
		return percentText;
	}
	/**
	 * Accumulates all running downloads of one package into a single notification.
	 */
	static class NotificationItem {
		int mId; // This first db _id for the download for the app
		String mPackageName;
		String mDescription;
		long mTotalCurrent = 0;
		/**
		 * Holds -1 once any download in the group has an unknown size.
		 */
		long mTotalTotal = 0;
		int mTitleCount = 0;
		int mControl = 0;
		String mVersion = "";
		String mUri = "";
		/**
		 * Only the first two titles are kept. mTitleCount still counts every download added.
		 */
		String[] mTitles = new String[2]; // download titles.

		void addItem(String title, long currentBytes, long totalBytes) {
			mTotalCurrent += currentBytes;
			// For example, adding totals 1000, then 0, then 500 gives 1000, then -1, and it stays
			// -1. Current bytes are still summed throughout.
			if (totalBytes <= 0 || mTotalTotal == -1) {
				mTotalTotal = -1;
			} else {
				mTotalTotal += totalBytes;
			}
			// This guard keeps a third or later title from indexing past the two-slot array.
			if (mTitleCount < 2) {
				mTitles[mTitleCount] = title;
			}
			mTitleCount++;
		}
	}
}
