// Stand-in for the Amazon In-App Purchasing SDK's fulfillment result.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	/**
	 * The real enum also has UNAVAILABLE.
	 */
	FULFILLED
}
