// Stand-in for the Kakao SDK's API error.
package com.kakao.network;

public class ErrorResult {
	private final int httpStatus;
	private final int errorCode;
	private final String errorMessage;

	public ErrorResult(int httpStatus, int errorCode, String errorMessage) {
		this.httpStatus = httpStatus;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "ErrorResult{" + httpStatus + "," + errorCode + "," + errorMessage + "}";
	}
}
