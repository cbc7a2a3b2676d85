package com.snail.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrorel.util.BillingUtil;
import com.cyrorel.utils.OsUtil;
import com.snail.MobileSDK;
import com.snail.statistic.listeners.PermissionListener;

import java.io.File;
import java.util.UUID;

/**
 * Device and app facts for the SDK's reports, read through MobileSDK's context.
 */
public class SnailUtil {

	/**
	 * Empty until setSceneID is called; CatcherInfo sends it as sceneid.
	 */
	private static String sceneID = "";
	private static int batteryLevel;
	private static float batteryTemp;

	private static Context context() {
		return MobileSDK.getContext();
	}

	public static String getAppVersion() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Null when the package info cannot be read.
			return null;
		}
	}

	public static String getAppName() {
		return context().getApplicationInfo().loadLabel(context().getPackageManager()).toString();
	}

	public static String getAppPackage() {
		return context().getPackageName();
	}

	/**
	 * A random id made on first use and kept in the SDK's preferences.
	 */
	public static String getDeviceID() {
		// Made once and kept in "snail_share", so it survives restarts but not cleared app data.
		String id = ShareUtil.read("device_id", "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			ShareUtil.save("device_id", id);
		}
		return id;
	}

	public static String getUUID() {
		// Same value as getDeviceID.
		return getDeviceID();
	}

	public static String getIPAddress() {
		return BillingUtil.getLocalIp();
	}

	public static String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when Wi-Fi info is missing or the lookup throws.
		return "";
	}

	public static String getProviderName() {
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 0 no network, 1 wifi, 2 2G, 3 3G, 4 4G; other connections count as 3.
	 */
	public static int getNetWorkType() {
		NetworkInfo info = getActiveNetwork();
		// An active but not connected network counts as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Wi-Fi is known by type; only other networks are sorted by subtype.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Subtypes not listed, unknown ones included, fall to 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		default:
			return 3;
		}
	}

	public static boolean isFourG() {
		NetworkInfo info = getActiveNetwork();
		// Unlike getNetWorkType, this also requires a mobile network.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
	}

	/** Free memory in bytes. */
	public static long getFreeMemorySize() {
		// KB times 1024, so bytes below 1 KB are lost: availMem 1500 gives 1 KB, then 1024.
		return getFreeMemorySize((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)) * 1024;
	}

	/** Free memory in KB. */
	public static long getFreeMemorySize(ActivityManager activityManager) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return info.availMem / 1024;
	}

	/** This process's memory (PSS) in KB. */
	public static int getRunningAppProcessInfo() {
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		// One pid is asked for, so its info is at index 0.
		return am.getProcessMemoryInfo(new int[] { Process.myPid() })[0].getTotalPss();
	}

	public static String getCpuFramework() {
		// The first ABI is the device's preferred one; empty when none is listed.
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static boolean isRoot() {
		// Only checks that an "su" file exists in one of these folders.
		for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/" }) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static int getScreenHeight() {
		return context().getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth() {
		return context().getResources().getDisplayMetrics().widthPixels;
	}

	public static String getSceneID() {
		return sceneID;
	}

	public static void setSceneID(String id) {
		sceneID = id;
	}

	public static String getDirPath(String sub) {
		return OsUtil.getDirPath(sub);
	}

	public static boolean isMountedSDCard() {
		return OsUtil.isExistSDCard();
	}

	/**
	 * The user id kept on the SD card beside the crash logs.
	 */
	public static String readFromSC() {
		File file = new File(getDirPath("crash"), "user_id");
		// Empty when no id was written yet.
		return file.exists() ? FileUtil.readFromAbsolutePath(file.getPath()) : "";
	}

	public static void writeToSC(String userId) {
		// Same folder and file that readFromSC reads.
		FileUtil.writeText(getDirPath("crash"), "user_id", userId);
	}

	public static boolean checkPermissionGranted(String permission) {
		// Context.checkSelfPermission needs API 23.
		return context().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for a runtime permission; a headless fragment receives the answer for the listener.
	 */
	public static void requestPermission(Activity activity, String permission, PermissionListener listener) {
		// Already granted: the listener hears at once and no fragment is added.
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			listener.onGranted(permission);
			return;
		}
		PermissionFragment fragment = new PermissionFragment();
		fragment.permission = permission;
		fragment.listener = listener;
		// Tagged with the permission. Allowing state loss lets the add go through after the
		// activity saved its state.
		activity.getFragmentManager().beginTransaction().add(fragment, permission).commitAllowingStateLoss();
	}

	public static class PermissionFragment extends Fragment {
		String permission;
		PermissionListener listener;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Request code 1; the answer comes to this fragment's onRequestPermissionsResult.
			requestPermissions(new String[] { permission }, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// An empty result, as from a cancelled request, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				listener.onGranted(permission);
			} else {
				listener.onDenied(permission);
			}
			// The fragment removes itself once the listener has the answer.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	public static int getResId(String name, String type) {
		// 0 when no resource has that name and type.
		return context().getResources().getIdentifier(name, type, context().getPackageName());
	}

	public static void setBatteryLevel(int level) {
		batteryLevel = level;
	}

	public static void setBatteryTemp(float temp) {
		batteryTemp = temp;
	}

	/**
	 * Installs the Java crash catcher; the flag asks for the native catcher as well, which
	 * the engine brings itself.
	 */
	public static void initExceptionCatcher(Context context, CatcherInfo info, boolean nativeCatcher) {
		// Replaces any default handler set before.
		Thread.setDefaultUncaughtExceptionHandler(new JavaExceptionHandler(info));
	}
}
