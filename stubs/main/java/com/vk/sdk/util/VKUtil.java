// Stand-in for the VK SDK's utilities: the app's signing-certificate fingerprints.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil {
	public static String[] getCertificateFingerprint(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return new String[0];
			}
			String[] result = new String[info.signatures.length];
			for (int i = 0; i < info.signatures.length; i++) {
				Signature signature = info.signatures[i];
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA").digest(signature.toByteArray())) {
					hex.append(String.format("%02X", b & 0xff));
				}
				result[i] = hex.toString();
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
