package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Records the sent presence and status text on the listed account and redraws the list.
 */
class AccountErrorRunnable implements Runnable {

	final AccountsServiceListener parent;
	final XmppAccount account;
	final int presence;
	final String statusText;

	AccountErrorRunnable(AccountsServiceListener parent, XmppAccount account, int presence, String statusText) {
		this.parent = parent;
		this.account = account;
		this.presence = presence;
		this.statusText = statusText;
	}

	@Override
	public void run() {
		XmppAccount item = parent.findAccount(account);
		// Presences of accounts that are not listed are dropped.
		if (item != null) {
			item.setPresence(presence);
			item.setPresenceText(statusText);
			parent.activity.adapter.notifyDataSetChanged();
		}
	}

}
