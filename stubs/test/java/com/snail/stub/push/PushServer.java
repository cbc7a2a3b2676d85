// Stand-in for the game's push (XMPP) server: Apache Vysper on loopback, TLS, in-band registration.
package com.snail.stub.push;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

public class PushServer {

	public static final String NAMESPACE = "snail:push:notification";

	public static final String KEY_STORE = "/push/push.jks";

	public static final String KEY_STORE_PASSWORD = "pushpush";

	private final String domain;
	private final XMPPServer server;

	public PushServer(String domain, int port) throws Exception {
		this.domain = domain;
		server = new XMPPServer(domain);
		server.setStorageProviderRegistry(new MemoryStorageProviderRegistry());
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(port);
		server.addEndpoint(endpoint);
		// The key store holds a certificate for 127.0.0.1; the tests trust it.
		server.setTLSCertificateInfo(PushServer.class.getResourceAsStream(KEY_STORE), KEY_STORE_PASSWORD);
		server.start();
		server.addModule(new InBandRegistrationModule());
	}

	public boolean isRegistered(String user) {
		AccountManagement accounts = (AccountManagement) server.getServerRuntimeContext()
				.getStorageProvider(AccountManagement.class);
		return accounts.verifyAccountExists(jid(user));
	}

	public boolean isOnline(String user) {
		return !server.getServerRuntimeContext().getResourceRegistry()
				.getBoundResources(jid(user), false).isEmpty();
	}

	/** Sends a notification message to each resource of a registered user. */
	public void sendNotification(String user, String id, String title, String content,
			String expandMessage) throws Exception {
		StanzaBuilder b = new StanzaBuilder("message", "jabber:client")
				.addAttribute("from", domain).addAttribute("to", jid(user).getFullQualifiedName())
				.addAttribute("type", "headline")
				.startInnerElement("notification", NAMESPACE);
		b.startInnerElement("id", NAMESPACE).addText(id).endInnerElement();
		b.startInnerElement("title", NAMESPACE).addText(title).endInnerElement();
		b.startInnerElement("content", NAMESPACE).addText(content).endInnerElement();
		b.startInnerElement("expand_message", NAMESPACE).addText(expandMessage).endInnerElement();
		b.endInnerElement();
		server.getServerRuntimeContext().getStanzaRelay().relay(jid(user), b.build(),
				IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
	}

	public void stop() {
		server.stop();
	}

	private Entity jid(String user) {
		return new EntityImpl(user, domain, null);
	}
}
