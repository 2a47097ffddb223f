package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Adds the account through the XMPP service and reports it only on success.
 */
class ContactAddedTask implements Runnable {
    final ConversationManager owner;
    final XmppAccount account;

    ContactAddedTask(ConversationManager owner, XmppAccount account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void run() {
        // A false return, such as a rejected add, sends no callback at all, so listeners hear
        // nothing on failure.
        if (owner.xmpp.addAccount(account)) {
            deliverAdded(account);
        }
    }

	private void deliverAdded(XmppAccount account) {
        if(owner.listener != null) {
            owner.listener.onAccountAdded(account);
        }
    }

}
