/*
 * Holds the ad values DataCollect last received, for reuse in later reports.
 */
package com.android.gl2jni;

class AdInfo {
	String mStrAccount;
	
	String mStrGameId;
	
	String mStrFenbianlv;
}
