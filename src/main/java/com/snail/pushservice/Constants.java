package com.snail.pushservice;

public class Constants {

	/** The push service's XMPP client while the service runs. */
	public static XmppManager xmppManager;
}
