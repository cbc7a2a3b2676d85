// Stand-in for the Amazon In-App Purchasing SDK's purchase answer.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	/**
	 * The real statuses add INVALID_SKU and NOT_SUPPORTED.
	 */
	public enum RequestStatus {
		SUCCESSFUL, FAILED
	}

	private final RequestStatus status;
	private final UserData userData;
	private final Receipt receipt;

	public PurchaseResponse(RequestStatus status, UserData userData, Receipt receipt) {
		this.status = status;
		this.userData = userData;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public UserData getUserData() {
		return userData;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
