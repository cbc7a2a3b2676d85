package com.snail.util;

/**
 * The field is not final, so the SDK version can be set at run time.
 */
public class Const {

	/** The SDK version written into crash reports. */
	public static String sdkVersion = "1.0";
}
