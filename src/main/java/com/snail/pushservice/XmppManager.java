package com.snail.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.cyrorel.utils.LogUtil;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The XMPP client of the push service. It connects to the host and port in client_preferences,
 * registers an account once, logs in and shows each notification the server sends. The connect,
 * register and login steps wait in the task list and run one at a time.
 */
public class XmppManager {

	private static final String TAG = "XmppManager";

	/** The server sends a notification as a message carrying this element. */
	public static final String NOTIFICATION_ELEMENT = "notification";

	public static final String NOTIFICATION_NAMESPACE = "snail:push:notification";

	/** Seconds before a failed connection is tried again. */
	private static final int RECONNECT_DELAY = 5;

	private final Context context;

	private final SharedPreferences sharedPrefs;

	/**
	 * The steps of the current round; the head is the step running or waiting to run. Guarded by
	 * its own lock.
	 */
	private final List<Runnable> taskList = new ArrayList<Runnable>();

	/**
	 * One thread, so steps, retries and the closing task never overlap.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Set on the executor's thread and read from Smack's threads in connectionClosedOnError.
	 */
	private volatile XMPPTCPConnection connection;

	public XmppManager(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the live list; a caller must hold its lock.
	 */
	public List<Runnable> getTaskList() {
		return taskList;
	}

	public void connect() {
		synchronized (taskList) {
			// No new round after disconnect, while a round is in the list, or once logged in.
			if (executor.isShutdown() || !taskList.isEmpty()
					|| (connection != null && connection.isAuthenticated())) {
				return;
			}
			taskList.add(new ConnectTask());
			taskList.add(new RegisterTask());
			taskList.add(new LoginTask());
			// Only the first step starts here; each step starts the next through runNext.
			executor.execute(taskList.get(0));
		}
	}

	public void disconnect() {
		synchronized (taskList) {
			// With the list empty, a step still running neither starts the next nor retries.
			taskList.clear();
		}
		// Pending retries are dropped; the close runs after a step that is still running.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (connection != null) {
					connection.disconnect();
				}
			}
		});
		// After shutdown connect() returns at once, so this manager is not used again.
		executor.shutdown();
	}

	private void runNext(Runnable finished) {
		synchronized (taskList) {
			// remove() is false when the list was cleared meanwhile, so a dropped round stops
			// here.
			if (taskList.remove(finished) && !taskList.isEmpty()) {
				executor.execute(taskList.get(0));
			}
		}
	}

	private void retry(Runnable task) {
		synchronized (taskList) {
			if (taskList.contains(task)) {
				// The same task is scheduled again and stays the head, so connect() adds no second
				// round.
				executor.schedule(task, RECONNECT_DELAY, TimeUnit.SECONDS);
			}
		}
	}

	/** A step the server refused: the rest is dropped until the service is started again. */
	private void dropTasks() {
		synchronized (taskList) {
			taskList.clear();
		}
		// Only RegisterTask and LoginTask call this, after ConnectTask has set the connection.
		connection.disconnect();
	}

	private class ConnectTask implements Runnable {
		@Override
		public void run() {
			try {
				String host = sharedPrefs.getString(Constants.XMPP_HOST, "");
				// A missing or non-numeric port throws here and goes to retry like a failed
				// connect.
				int port = Integer.parseInt(sharedPrefs.getString(Constants.XMPP_PORT, ""));
				XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
						.setXmppDomain(host).setHostAddressByNameOrIp(host).setPort(port).build();
				connection = new XMPPTCPConnection(config);
				// Async listener: notifications are shown on Smack's threads, not the executor's.
				connection.addAsyncStanzaListener(new NotificationListener(),
						new StanzaExtensionFilter(NOTIFICATION_ELEMENT, NOTIFICATION_NAMESPACE));
				connection.addConnectionListener(new ConnectionListener() {
					@Override
					public void connectionClosedOnError(Exception e) {
						// A lost connection goes through the steps again.
						LogUtil.e(TAG, "connection lost", e);
						// Does nothing while a round is still in the list.
						connect();
					}
				});
				connection.connect();
			} catch (Exception e) {
				LogUtil.e(TAG, "connect failed, retry in " + RECONNECT_DELAY + " s", e);
				retry(this);
				return;
			}
			runNext(this);
		}
	}

	private class RegisterTask implements Runnable {
		@Override
		public void run() {
			// The account is made once per preference file; later starts log in with the saved
			// one.
			if (!sharedPrefs.contains(Constants.XMPP_TOKEN)) {
				// Name and password are each a UUID without dashes, 32 hex characters.
				String username = UUID.randomUUID().toString().replace("-", "");
				String password = UUID.randomUUID().toString().replace("-", "");
				try {
					AccountManager accountManager = AccountManager.getInstance(connection);
					accountManager.createAccount(Localpart.from(username), password);
				} catch (Exception e) {
					LogUtil.e(TAG, "registration failed", e);
					// A refused registration saves nothing; the next start tries with new names.
					dropTasks();
					return;
				}
				// Saved only after the server accepted the account, both in one commit.
				sharedPrefs.edit().putString(Constants.XMPP_TOKEN, username)
						.putString(Constants.XMPP_PASSWORD, password).commit();
			}
			runNext(this);
		}
	}

	private class LoginTask implements Runnable {
		@Override
		public void run() {
			try {
				connection.login(sharedPrefs.getString(Constants.XMPP_TOKEN, ""),
						sharedPrefs.getString(Constants.XMPP_PASSWORD, ""));
			} catch (Exception e) {
				LogUtil.e(TAG, "login failed", e);
				dropTasks();
				return;
			}
			runNext(this);
		}
	}

	private class NotificationListener implements StanzaListener {
		@Override
		public void processStanza(Stanza packet) {
			// The listener's filter lets only stanzas with this element reach here.
			StandardExtensionElement element = (StandardExtensionElement) packet
					.getExtensionElement(NOTIFICATION_ELEMENT, NOTIFICATION_NAMESPACE);
			showNotification(text(element, SnailColumns.Notification.ID),
					text(element, SnailColumns.Notification.TITLE),
					text(element, SnailColumns.Notification.CONTENT),
					text(element, SnailColumns.Notification.EXPAND_MESSAGE));
		}
	}

	private static String text(StandardExtensionElement element, String name) {
		StandardExtensionElement child = element.getFirstElement(name);
		// A missing child reads as "".
		return child == null ? "" : child.getText();
	}

	private void showNotification(String id, String title, String content, String expandMessage) {
		LogUtil.d(TAG, "notification " + id + ": " + title);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(title).setContentText(content).setTicker(content)
				.setSmallIcon(sharedPrefs.getInt(Constants.NOTIFICATION_ICON, 0))
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		int largeIcon = sharedPrefs.getInt(Constants.NOTIFICATION_LARGE_ICON, 0);
		// 0, the default, means no large icon was set.
		if (largeIcon != 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		}

		// A tap opens the launcher activity with the notification's fields.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra(SnailColumns.Notification.ID, id);
		intent.putExtra(SnailColumns.Notification.TITLE, title);
		intent.putExtra(SnailColumns.Notification.CONTENT, content);
		intent.putExtra(SnailColumns.Notification.EXPAND_MESSAGE, expandMessage);
		// The same id gives the same notification. A later one with that id replaces it, and
		// FLAG_UPDATE_CURRENT replaces its tap extras.
		int notificationId = id.hashCode();
		builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify(notificationId, builder.build());
	}
}
