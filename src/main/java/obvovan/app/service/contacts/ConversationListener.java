package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.core.ConnectionState;

import java.util.List;

/**
 * Callbacks run on the worker thread or the XMPP event thread, never guaranteed on the main
 * thread.
 */
public interface ConversationListener {
	/**
	 * The list is raw; elements are whatever xmpp.getAccounts() returns.
	 */
	void onConversationsLoaded(List conversations);
	void onContactAdded(XmppAccount contact);
	void onContactUpdated(XmppAccount contact);
	void onContactRemoved(XmppAccount contact);
	void onError(XmppAccount contact, int errorCode, String errorText);
	void onPresenceChanged(XmppAccount contact, AccountPresence presence);
	void onContactDetails(XmppAccount contact, ConnectionState state, XmppError error);
	void onContactDetailsChanged(XmppAccount contact);
	void onMessageReceived(XmppAccount xmppAccount, XmppVCard xmppMessage);
}
