// Stand-in for the Kakao SDK's user management entry class: its presence tells BillingFunction the Kakao login is there.
package com.kakao.usermgmt;

public final class UserManagement {
	private UserManagement() {
	}
}
