package com.snail.twitter.util;

/**
 * Twitter OAuth callback address and the preference keys that hold the login.
 */
public class ConstantValues
{
	// The host is the one TwitterShareWebview checks; GL2JNIActivity receives this URL.
	public static final String TWITTER_CALLBACK_URL = "oauth://com.norrevik.Twitter_oAuth";
	/**
	 * The callback URL's query parameter that carries the OAuth verifier.
	 */
	public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * Preference keys of the saved login: token, secret and logged-in state.
	 */
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
}
