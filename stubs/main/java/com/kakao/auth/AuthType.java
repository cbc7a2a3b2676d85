// Stand-in for the Kakao SDK's login kinds.
package com.kakao.auth;

public enum AuthType {
	KAKAO_TALK, KAKAO_ACCOUNT
}
