package com.snail.util;

public class PhoneUtil {

	/**
	 * Build.MODEL, as SnailUtil.getDeviceName reads it.
	 */
	public static String getDeviceType() {
		return SnailUtil.getDeviceName();
	}

	/**
	 * Build.VERSION.RELEASE, without the "Android " prefix CatcherInfo adds to osver.
	 */
	public static String getDeviceVersion() {
		return SnailUtil.getOSVersion();
	}
}
