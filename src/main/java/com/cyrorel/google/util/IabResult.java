package com.cyrorel.google.util;

/**
 * Outcome of an in-app billing operation: the store's response code (or one of IabHelper's
 * negative codes) and a message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null or blank message is replaced by the code's description. Otherwise the description
		// is appended, for example "User canceled. (response: -1005:User cancelled)".
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	/**
	 * Only 0 counts as success. Every negative helper code is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
