// Stand-in for the Naver App Store IAP SDK's error types.
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE(-100, "The NAVER APPSTORE needs to be installed or updated."),
	SIGNATURE_VERIFICATION_ERROR(-101, "Signature verification failed."),
	USER_NOT_LOGGED_IN(-102, "User is not logged in."),
	PURCHASE_PROCESS_NOT_WORKED(-103, "Purchase process did not work."),
	NETWORK_ERROR(-104, "Network error."),
	PRODUCT_ALREADY_OWNED(-105, "Product is already owned."),
	PRODUCT_NOT_OWNED(-106, "Product is not owned.");

	private final int errorCode;
	private final String errorDetails;

	NIAPHelperErrorType(int errorCode, String errorDetails) {
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDetails() {
		return errorDetails;
	}
}
