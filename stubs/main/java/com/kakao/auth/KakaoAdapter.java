// Stand-in for the Kakao SDK's adapter that an app hands to KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {
	public abstract ISessionConfig getSessionConfig();

	public abstract IApplicationConfig getApplicationConfig();
}
