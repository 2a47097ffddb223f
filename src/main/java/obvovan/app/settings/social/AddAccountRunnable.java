/*
 * Runs on the UI thread to append a row for a newly added account and redraw the list.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

class AddAccountRunnable implements Runnable {

	final AccountsServiceListener parent;
	final XmppAccount account;

	AddAccountRunnable(AccountsServiceListener parent, XmppAccount account) {
		this.parent = parent;
		this.account = account;
	}

	@Override
	public void run() {
		// If the adapter is not yet set, nothing happens and the account is not listed.
		if (parent.activity.adapter != null) {
			parent.activity.adapter.add(new AccountItem(account));
			parent.activity.adapter.notifyDataSetChanged();
		}
	}

}
