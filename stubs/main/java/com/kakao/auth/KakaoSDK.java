// Stand-in for the Kakao SDK's start: keeps the app's adapter.
package com.kakao.auth;

public final class KakaoSDK {
	private static KakaoAdapter adapter;

	private KakaoSDK() {
	}

	public static void init(KakaoAdapter kakaoAdapter) {
		adapter = kakaoAdapter;
	}

	public static KakaoAdapter getAdapter() {
		return adapter;
	}
}
