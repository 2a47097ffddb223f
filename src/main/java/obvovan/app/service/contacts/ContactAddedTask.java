package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Adds the contact through the XMPP service and reports it only on success.
 */
class ContactAddedTask implements Runnable {
    final ConversationManager owner;
    final XmppAccount contact;

    ContactAddedTask(ConversationManager owner, XmppAccount contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void run() {
        // A false return, such as a rejected add, sends no callback at all, so listeners hear
        // nothing on failure.
        if (owner.xmpp.addAccount(contact)) {
            deliverAdded(contact);
        }
    }

	private void deliverAdded(XmppAccount contact) {
        if(owner.listener != null) {
            owner.listener.onContactAdded(contact);
        }
    }

}
