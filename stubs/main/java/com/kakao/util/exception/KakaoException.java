// Stand-in for the Kakao SDK's error type.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
	public KakaoException(String message) {
		super(message);
	}
}
