// Stand-in for the Amazon In-App Purchasing SDK's listener (the purchase answer only).
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener {
	void onPurchaseResponse(PurchaseResponse response);
}
