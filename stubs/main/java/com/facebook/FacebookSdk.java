// Stand-in for the Facebook SDK's entry class: its presence tells BillingFunction the Facebook login is there.
package com.facebook;

public final class FacebookSdk {
	private FacebookSdk() {
	}
}
