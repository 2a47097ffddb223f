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
	void onContactAdded(XmppAccount contact);
	void onContactDetailsChanged(XmppAccount contact);
	void onContactUpdated(XmppAccount contact);
	void onContactChanged(XmppAccount contact,	XmppContact contactInfo);
	void onPresenceChanged(XmppAccount contact, AccountPresence acountPresence);
	void onContactRemoved(XmppAccount contact);
	void registerAccount(XmppAccount account);
	void onProfileLoaded(XmppAccount account);
}
