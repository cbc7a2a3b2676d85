// Stand-in for the game's push (XMPP) server: Apache Vysper on loopback, TLS, in-band registration.
package com.snail.stub.push;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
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
		server.addEndpoint(new LoopbackEndpoint(port));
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

	/**
	 * Vysper's TCPEndpoint on loopback, except that stopping does not wait for the sessions to close: a session
	 * can stay open after the client has given up on it, and TCPEndpoint's stop then waits for it forever.
	 * Disposing the acceptor drops the sessions still open.
	 */
	private static class LoopbackEndpoint implements Endpoint {
		private final int port;
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		LoopbackEndpoint(int port) {
			this.port = port;
		}

		@Override
		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		@Override
		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.getFilterChain().addLast("loggingFilter", new StanzaLoggingFilter());
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.setCloseOnDeactivation(false);
			acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		}

		@Override
		public void stop() {
			acceptor.dispose();
		}
	}
}
