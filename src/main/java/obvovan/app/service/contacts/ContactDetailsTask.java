package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * Reads connection state and last error for one contact so both reach the listener together.
 */
class ContactDetailsTask implements Runnable {

    final ConversationManager owner;
    final XmppAccount contact;

    ContactDetailsTask(ConversationManager owner, XmppAccount contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void run() {
        // Both reads happen on the worker thread; they are separate calls, so the pair is not
        // taken atomically.
        final ConnectionState state = owner.xmpp.getConnectionState(contact);
        final XmppError error = owner.xmpp.getAccountStatus(contact);
        deliverDetails(contact, state, error);
    }

	private void deliverDetails(XmppAccount contact, ConnectionState state, XmppError error) {
		if (owner.listener != null) {
			owner.listener.onContactDetails(contact, state, error);
		}
	}

}
