// Stand-in for the GoodGame GGWallet SDK's coin payment listener.
package com.tdp.callbackGG;

public interface CallbackGGCoinListener {
	void SuccessPaybyGoodGamesCoin(String result);

	void FailurePaybyGoodGamesCoin(String msgError);
}
