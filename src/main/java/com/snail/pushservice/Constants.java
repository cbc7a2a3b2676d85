package com.snail.pushservice;

/**
 * Names of the push client's preferences, and the manager of the running push service.
 */
public class Constants {

	/**
	 * ServiceManager and XmppManager both open this file by this name.
	 */
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	public static final String API_KEY = "API_KEY";

	public static final String XMPP_HOST = "XMPP_HOST";

	public static final String XMPP_PORT = "XMPP_PORT";

	/** The registered account name; the game reads it as the client's push id. */
	public static final String XMPP_TOKEN = "XMPP_TOKEN";

	/**
	 * Written with XMPP_TOKEN in one commit once the server accepts the account.
	 */
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	/**
	 * A resource id; 0 or missing means no large icon.
	 */
	public static final String NOTIFICATION_LARGE_ICON = "NOTIFICATION_LARGE_ICON";

	/** Set while the push service runs. */
	public static XmppManager xmppManager;
}
