package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;

/**
 * Operations the conversation UI calls; most queue work and return immediately.
 */
public interface ConversationController {
	void setListener(ConversationListener listener);
	void shutdown();
	void loadConversations();
	int getUnreadCount();
	void onContactAdded(XmppAccount account);
	void onContactDetailsChanged(XmppAccount account);
	void onContactUpdated(XmppAccount account);
	void onContactChanged(XmppAccount account,	XmppContact contact);
	void onPresenceChanged(XmppAccount account, AccountPresence presence);
	void onContactRemoved(XmppAccount account);
	void registerAccount(XmppAccount account);
	void onProfileLoaded(XmppAccount account);
}
