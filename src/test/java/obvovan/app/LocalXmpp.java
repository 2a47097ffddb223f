package obvovan.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import obvovan.app.service.xmpp.core.XmppService;

/**
 * What the tests that run the app against the local prosody (127.0.0.1, host localhost) share.
 */
public final class LocalXmpp {

	private LocalXmpp() {
	}

	/** Creates the XmppService that the app started. */
	public static ServiceController<XmppService> startXmppService(Application app) {
		Intent intent;
		// Skips other services the app started until XmppService is found, and fails if the queue
		// runs out first.
		do {
			intent = shadowOf(app).getNextStartedService();
			assertNotNull("the app did not start XmppService", intent);
		} while (!XmppService.class.getName().equals(intent.getComponent().getClassName()));
		// Only create runs here. The caller must destroy the controller.
		return Robolectric.buildService(XmppService.class, intent).create();
	}

	/** A connection to prosody on the port, without TLS or reconnection, not yet logged in. */
	public static XMPPConnection connect(int port) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", port, "localhost");
		// Security is disabled, so the local server has to accept plain connections.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// With reconnection off, a dropped connection stays dropped instead of coming back during
		// a test.
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	/** The user logged in with the password secret and the resource. */
	public static XMPPConnection login(String user, int port, String resource) throws XMPPException {
		XMPPConnection connection = connect(port);
		// Every test user shares the password secret.
		connection.login(user, "secret", resource);
		return connection;
	}
}
