/*
 * Handles uncaught Java exceptions by writing the stack trace, a timestamp, the SDK version and
 * the lifecycle ID to a temporary crash log, uploading it, and then passing the crash to the
 * handler that was the default when this one was built. A successful upload saves the lifecycle
 * ID, and a later crash under the same ID skips the upload and goes straight to that earlier
 * handler. CatcherInfo selects the upload path: sendJavaCrash with the log and game file path when
 * both the error URL and game file path are set, otherwise a form post followed by a file upload
 * tagged with the returned id. Both paths block the crashing thread on a latch for up to 60
 * seconds while the asynchronous upload runs.
 */
package com.snail.util;

import android.os.Build;
import android.text.TextUtils;

import com.cyrorel.utils.LogUtil;
import com.snail.SnailApp;
import com.snail.pushservice.Constants;
import com.snail.pushservice.XmppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 功能描述：捕获Java异常
 */
public final class JavaExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "JavaExceptionHandler";

	/**
	 * Captured at construction, so this object must be built before it is installed as the
	 * default; the crash is passed to it after any upload attempt.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Construction time in milliseconds; play time is the whole seconds elapsed since then, e.g.
	 * 125400 ms gives 125.
	 */
	private long startTime;
	private CatcherInfo mCatcherInfo;

	public JavaExceptionHandler(CatcherInfo catcherInfo) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		startTime = System.currentTimeMillis();
		mCatcherInfo = catcherInfo;
	}

	public void uncaughtException(Thread thread, final Throwable throwable) {
		LogUtil.e(TAG, "Caught Java Exception, " + throwable.getMessage(),
				throwable);

		// The empty default means no successful crash upload has been recorded.
		String crashedLifeCycleId = ShareUtil.read("life_cycle_id", "");

		// 同一次生命周期只上传一次
		if (!TextUtils.isEmpty(crashedLifeCycleId)
				&& crashedLifeCycleId.equalsIgnoreCase(SnailApp.getLifeCycleID())) {
			LogUtil.d(TAG, "uploaded this crash before. ignore this time.");
			defaultHandler.uncaughtException(thread, throwable);
		} else {
			String errorUrl = mCatcherInfo.getErrorUrl();
			String gameFilePath = mCatcherInfo.getGameFilePath();
			// Both values must be non-empty for the newer path; either one missing selects the
			// form-post path.
			if (!TextUtils.isEmpty(errorUrl) && !TextUtils.isEmpty(gameFilePath)) {// SDK新逻辑
				newCatcherMethod(thread, throwable);
			} else {// 旧逻辑
				oldCatcherMethod(thread, throwable);
			}
		}
	}

	/**
	 * 记录游戏时长，并通过CatcherInfo中的信息上传崩溃日志
	 * 
	 * @param thread
	 * @param throwable
	 */
	private void newCatcherMethod(final Thread thread,
			final Throwable throwable) {
		long endTime = System.currentTimeMillis();
		// Integer division truncates to whole seconds.
		long ptime = (endTime - startTime) / 1000;
		mCatcherInfo.setGameTime(ptime);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		throwable.printStackTrace(ps);
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
		// The log holds the full stack trace, a newline, then the locale-formatted date and time,
		// the SDK version and the lifecycle ID.
		String errorMsg = new String(baos.toByteArray())
				+ "\n"
				+ (dateFormat.format(new Date()) + ","
						+ "SDK version:" + Const.sdkVersion + " LifeCycleID:" + SnailApp
							.getLifeCycleID());
		// For out-of-memory crashes, the size of the XMPP manager's task list is appended when
		// both the manager and its list exist.
		if (throwable instanceof OutOfMemoryError) {
			XmppManager xmppManager = Constants.xmppManager;
			if (xmppManager != null) {
				List<Runnable> taskList = xmppManager.getTaskList();
				if (taskList != null)
					errorMsg += "\nTask List size: "
							+ taskList.size();
			}
		}

		String path = SnailUtil.getDirPath("crash");

		// The fixed name means a crash log left from an earlier run is overwritten.
		FileUtil.writeText(path, "snail_error_temp.log", errorMsg);
		final CountDownLatch uploaded = new CountDownLatch(1);
		try {
			// Must match the directory and name passed to writeText above, since the upload and
			// both callbacks find the log by this path.
			final String filePath = path + "/" + "snail_error_temp.log";
			HttpUtil.sendJavaCrash(mCatcherInfo.getErrorUrl(), filePath,
					mCatcherInfo.getGameFilePath(),
					new HttpUtil.HttpUpLoadListener() {
						@Override
						public void onSuccess(String result) {
							// Stores "0" through writeToSC when readFromSC returns nothing,
							// deletes the temp log and records this lifecycle ID so the same
							// lifecycle is not uploaded again.
							String userID = SnailUtil.readFromSC();
							if (TextUtils.isEmpty(userID)) {
								SnailUtil.writeToSC("0");
							}
							File file = new File(filePath);
							file.delete();
							ShareUtil.save("life_cycle_id",
									SnailApp.getLifeCycleID());
							LogUtil.d(TAG, "up java crash success");
							uploaded.countDown();
						}

						@Override
						public void onFailure(String errorMsg) {
							// On failure the log is deleted and no lifecycle ID is saved, so a
							// later crash in this lifecycle tries again.
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
							LogUtil.e(TAG, "up java crash onFailure "
									+ errorMsg);
							uploaded.countDown();
						}
					});
		} catch (Exception e) {
			// When sendJavaCrash throws before any callback runs, nothing counts the latch down
			// and the await below waits the full 60 seconds.
			LogUtil.e(TAG, "up java creash error is " + e.getMessage(), e);
		}

		// The uploads are asynchronous. This waits until a callback ends the upload, or at most 60
		// seconds, then calls the default handler once.
		try {
			uploaded.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		defaultHandler.uncaughtException(thread, throwable);
	}

	private void oldCatcherMethod(final Thread thread,
			final Throwable throwable) {
		// This path posts the crash metadata as a form first, then uploads the log file tagged
		// with the id the server returns.
		String userAccount = mCatcherInfo.getUserAccount();
		final String errorUrl = mCatcherInfo.getErrorUrl();
		final String uploadFileUrl = mCatcherInfo.getUploadFileUrl();
		String gameId = mCatcherInfo.getGameId();
		String channelName = mCatcherInfo.getChannelName();
		String channelID = mCatcherInfo.getChannelID();
		String roleName = mCatcherInfo.getRoleName();

		long endTime = System.currentTimeMillis();
		long ptime = (endTime - startTime) / 1000;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		throwable.printStackTrace(ps);
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
		String errorMsg = new String(baos.toByteArray())
				+ "\n"
				+ (dateFormat.format(new Date()) + ","
						+ "SDK version:" + Const.sdkVersion + " LifeCycleID:" + SnailApp
							.getLifeCycleID());
		if (throwable instanceof OutOfMemoryError) {
			XmppManager xmppManager = Constants.xmppManager;
			if (xmppManager != null) {
				List<Runnable> taskList = xmppManager.getTaskList();
				if (taskList != null)
					errorMsg += "\nTask List size: "
							+ taskList.size();
			}
		}

		final String path = SnailUtil.getDirPath("crash");

		FileUtil.writeText(path, "snail_error_temp.log", errorMsg);
		final CountDownLatch uploaded = new CountDownLatch(1);
		try {
			// Values are URL-encoded, as the form body is posted as it is. Extra paramMap entries
			// follow sceneid, each led by "&".
			StringBuilder sb = new StringBuilder();
			// String.valueOf turns a null field into the text "null" before encoding; the
			// one-argument URLEncoder.encode uses the platform default charset.
			sb.append("projectName=" + URLEncoder.encode(String.valueOf(channelName)) + "&");
			sb.append("channelId=" + URLEncoder.encode(String.valueOf(channelID)) + "&");
			sb.append("userAccount=" + URLEncoder.encode(String.valueOf(userAccount)) + "&");
			sb.append("roleName=" + URLEncoder.encode(String.valueOf(roleName)) + "&");
			sb.append("version=" + URLEncoder.encode(String.valueOf(SnailUtil.getAppVersion())) + "&");
			// guid is appended without encoding.
			sb.append("guid=" + SnailUtil.getDeviceID() + "&");
			sb.append("devicever=" + URLEncoder.encode(Build.MODEL) + "&");
			sb.append("osver=" + URLEncoder.encode("Android " + Build.VERSION.RELEASE)
					+ "&");
			sb.append("ptime=" + ptime + "&");
			// Divided by 1024 twice, so e.g. 536870912 becomes 512.
			sb.append("fmemory=" + SnailUtil.getFreeMemorySize() / 1024 / 1024
					+ "&");
			sb.append("type=Java" + "&");
			sb.append("lifespan=" + SnailApp.getLifeCycleID() + "&");
			sb.append("gameId=" + URLEncoder.encode(String.valueOf(gameId)) + "&");
			sb.append("sceneid=" + URLEncoder.encode(String.valueOf(SnailUtil.getSceneID())));

			Map<String, String> paramMap = mCatcherInfo.getParamMap();
			if (paramMap != null && !paramMap.isEmpty()) {
				// Keys are URL-encoded as well; pairs follow the map's own iteration order.
				for (String key : paramMap.keySet()) {
					sb.append("&");
					String value = paramMap.get(key);
					sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(String.valueOf(value)));
				}
			}

			LogUtil.d(TAG, "upJavaException sb is " + sb.toString());
			HttpUtil.postError(errorUrl, sb.toString(),
					new HttpUtil.HttpCallbackListener() {
						public void onSuccess(String id) {
							LogUtil.d(TAG, "send error message success. id is "
									+ id);

							String userID = SnailUtil.readFromSC();
							if (TextUtils.isEmpty(userID)) {
								SnailUtil.writeToSC("0");
							}
							// 上传文件
							File file = new File(path + "/"
									+ "snail_error_temp.log");
							try {
								// The file is uploaded only if it exists, tagged with the id from
								// the form post. If it is missing, nothing is saved here and the
								// crash reaches the default handler only after the wait below.
								if (file.exists()) {
									// sendUrl runs inside the callback; only when it returns
									// without throwing is the log deleted and the lifecycle ID
									// saved.
									HttpUtil.sendUrl(uploadFileUrl, file, id);
									LogUtil.d(TAG, "upload error file success");
									file.delete();

									ShareUtil.save("life_cycle_id",
											SnailApp.getLifeCycleID());
									uploaded.countDown();
								}
							} catch (Exception e) {
								LogUtil.d(TAG, "upload error file failed");
								LogUtil.e(TAG, e.getMessage(), e);
								uploaded.countDown();
							}
						}

						@Override
						public void onFailure(String errorinfo, Throwable e) {
							// A failed form post deletes the log without uploading it and saves no
							// lifecycle ID.
							File file = new File(path + "/"
									+ "snail_error_temp.log");
							if (file.exists()) {
								file.delete();
							}
							LogUtil.d(TAG, "send error message failed.");
							LogUtil.e(TAG, errorinfo, e);
							uploaded.countDown();
						}
					});
		} catch (Exception e) {
			LogUtil.e(TAG, "post error is " + e.getMessage(), e);
		}

		try {
			// Same bounded wait as the newer path before the crash is passed on.
			uploaded.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		defaultHandler.uncaughtException(thread, throwable);
	}

}
