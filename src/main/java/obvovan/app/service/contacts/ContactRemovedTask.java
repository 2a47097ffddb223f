/*
 * Queued by ConversationManager.onAccountRemoved, so it runs on that manager's single worker
 * thread after any earlier account tasks.
 */
package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Removes the account through the XMPP service and reports it only on success.
 */
class ContactRemovedTask implements Runnable {
    final ConversationManager owner;
    final XmppAccount account;

    ContactRemovedTask(ConversationManager owner, XmppAccount account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void run() {
        if (owner.xmpp.removeAccount(account)) {
            deliverRemoved(account);
        }
    }

	private void deliverRemoved(XmppAccount account) {
        // If the listener was cleared before the task ran, the removal still happens but nobody is
        // told.
        if(owner.listener != null) {
            owner.listener.onAccountRemoved(account);
        }
    }
}
