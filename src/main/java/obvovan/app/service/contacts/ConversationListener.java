/*
 * Callbacks through which ConversationManager reports back. onAccountsLoaded and the add, update
 * and remove callbacks come from tasks on its worker thread, while presence, vCard and
 * details-changed events come straight from the XMPP service. onConnectionStateChanged can come
 * from either path.
 */
package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.core.ConnectionState;

import java.util.List;

public interface ConversationListener {
	/**
	 * Receives the untyped list exactly as the XMPP service's getAccounts returned it.
	 */
	void onAccountsLoaded(List accounts);
	void onAccountAdded(XmppAccount account);
	void onAccountUpdated(XmppAccount account);
	void onAccountRemoved(XmppAccount account);
	void onPresenceSent(XmppAccount account, int presence, String statusText);
	void onPresenceChanged(XmppAccount account, AccountPresence presence);
	void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error);
	void onContactDetailsChanged(XmppAccount account);
	void onVCardRetrieved(XmppAccount account, XmppVCard vcard);
}
