/*
 * Queued by ConversationManager.onPresenceChanged. It logs the requested jid, status and text,
 * then passes account and presence to the XMPP service's updateRegistration; no result reaches the
 * listener.
 */
package obvovan.app.service.contacts;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;

/**
 * Applies a presence to an account on the worker thread.
 */
class SetPresenceTask implements Runnable {

	final ConversationManager owner;
	final AccountPresence presence;
	final XmppAccount account;

	SetPresenceTask(ConversationManager owner, AccountPresence presence, XmppAccount account) {
		this.owner = owner;
		this.presence = presence;
		this.account = account;
	}

	@Override
	public void run() {
		Logger.debug("Setting presence: " + presence.getJid() + ", status: " + presence.getStatus() + ", text: " + presence.getText());
		owner.xmpp.updateRegistration(account, presence);
	}

}
