// Stand-in for the Kakao SDK's approval kinds.
package com.kakao.auth;

public enum ApprovalType {
	INDIVIDUAL, PROJECT
}
