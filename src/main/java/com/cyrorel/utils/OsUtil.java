/*
 * Helpers for primary external storage: a mount check and a directory path that is created on
 * demand.
 */
package com.cyrorel.utils;

import android.os.Environment;

import java.io.File;

public class OsUtil {

	public static boolean isExistSDCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * With toDir "logs", returns the storage root plus a separator plus "logs"; with null, it
	 * returns the root itself. The mkdirs result is ignored.
	 */
	public static String getDirPath(String toDir) {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		if (toDir != null) {
			sdcard = sdcard + File.separator + toDir;
		}
		File dir = new File(sdcard);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return sdcard;
	}
}
