package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Callbacks for the connection state of an XMPP account.
 */
public interface AccountStatusListener {
	void onConnected(XmppAccount account);
	void onDisconnected(XmppAccount account);
	void onConnectionError(XmppAccount account, Exception exception);
}
