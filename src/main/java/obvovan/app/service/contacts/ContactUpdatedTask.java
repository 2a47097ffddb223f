/*
 * Queued by ConversationManager.onAccountUpdated, so it runs on that manager's single worker
 * thread after any earlier account tasks.
 */
package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Pushes account changes to the XMPP service and reports them only on success.
 */
class ContactUpdatedTask implements Runnable {
    final ConversationManager owner;
    final XmppAccount account;

    ContactUpdatedTask(ConversationManager owner, XmppAccount account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void run() {
        if (owner.xmpp.updateAccount(account)) {
            deliverUpdated(account);
        }
    }

	private void deliverUpdated(XmppAccount account) {
        // If the listener was cleared before the task ran, the update still reaches the XMPP
        // service but goes unreported.
        if(owner.listener != null) {
            owner.listener.onAccountUpdated(account);
        }
    }
}
