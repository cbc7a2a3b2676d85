// Stand-in for the Kakao SDK's start: takes the app's adapter; the sign-in stand-in needs none of its settings.
package com.kakao.auth;

public final class KakaoSDK {
	private KakaoSDK() {
	}

	public static void init(KakaoAdapter kakaoAdapter) {
	}
}
