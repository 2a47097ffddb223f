/*
 * Polls the XMPP service for one account's connection state and last error on
 * ConversationManager's worker thread. It then reports them through the same
 * onConnectionStateChanged call that live state events use; this is the reply path for
 * registerAccount and onContactDetailsChanged.
 */
package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * Reads connection state and last error for one account so both reach the listener together.
 */
class ContactDetailsTask implements Runnable {

    final ConversationManager owner;
    final XmppAccount account;

    ContactDetailsTask(ConversationManager owner, XmppAccount account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void run() {
        final ConnectionState state = owner.xmpp.getConnectionState(account);
        final XmppError error = owner.xmpp.getAccountStatus(account);
        deliverDetails(account, state, error);
    }

	private void deliverDetails(XmppAccount account, ConnectionState state, XmppError error) {
		// The listener is read when the task runs, so if none is set then, the polled values are
		// dropped.
		if (owner.listener != null) {
			owner.listener.onConnectionStateChanged(account, state, error);
		}
	}

}
