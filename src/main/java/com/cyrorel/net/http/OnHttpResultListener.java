/*
 * Callback with one method that receives an HttpResult.
 */
package com.cyrorel.net.http;

public interface OnHttpResultListener {
	public void onHttpResult(HttpResult result) ;
}
