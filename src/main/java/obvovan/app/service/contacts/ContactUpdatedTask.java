package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Pushes contact changes to the XMPP service and reports them only on success.
 */
class ContactUpdatedTask implements Runnable {
    final ConversationManager owner;
    final XmppAccount contact;

    ContactUpdatedTask(ConversationManager owner, XmppAccount contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void run() {
        // When update returns false the listener is not called and no error is surfaced.
        if (owner.xmpp.updateAccount(contact)) {
            deliverUpdated(contact);
        }
    }

	private void deliverUpdated(XmppAccount contact) {
        if(owner.listener != null) {
            owner.listener.onContactUpdated(contact);
        }
    }
}
