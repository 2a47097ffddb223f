package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Removes the contact through the XMPP service and reports it only on success.
 */
class ContactRemovedTask implements Runnable {
    final ConversationManager owner;
    final XmppAccount contact;

    ContactRemovedTask(ConversationManager owner, XmppAccount contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void run() {
        // A false result is silent; the listener cannot tell a failed removal from one still
        // pending.
        if (owner.xmpp.removeAccount(contact)) {
            deliverRemoved(contact);
        }
    }

	private void deliverRemoved(XmppAccount contact) {
        if(owner.listener != null) {
            owner.listener.onContactRemoved(contact);
        }
    }
}
