/*
 * Runs on the UI thread to remove the row for an account and redraw the list.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

class RemoveAccountRunnable implements Runnable {

	final AccountsServiceListener parent;
	final XmppAccount account;

	RemoveAccountRunnable(AccountsServiceListener parent, XmppAccount account) {
		this.parent = parent;
		this.account = account;
	}

	@Override
	public void run() {
		if (parent.activity.adapter != null) {
			// A new AccountItem works as the key because AccountItem equality compares only
			// accounts, so the row holding an equal account is removed.
			parent.activity.adapter.remove(new AccountItem(account));
			parent.activity.adapter.notifyDataSetChanged();
		}
	}

}
