/*
 * Requests that ConversationManager accepts. Account, presence and contact changes are queued onto
 * its worker thread, results come back through the ConversationListener given to setListener, and
 * shutdown ends both the worker and the XMPP subscription.
 */
package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;

public interface ConversationController {
	void setListener(ConversationListener listener);
	void shutdown();
	void loadAccounts();
	int getUnreadCount();
	void onAccountAdded(XmppAccount account);
	void onContactDetailsChanged(XmppAccount account);
	void onAccountUpdated(XmppAccount account);
	void onContactChanged(XmppAccount account,	XmppContact contact);
	void onPresenceChanged(XmppAccount account, AccountPresence presence);
	void onAccountRemoved(XmppAccount account);
	void registerAccount(XmppAccount account);
	void onProfileLoaded(XmppAccount account);
}
