/*
 * Runs on the UI thread to add a row for each loaded account, register each one with the account
 * manager, and redraw once after the loop.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

import java.util.List;

class AddAccountsRunnable implements Runnable {

	final AccountsServiceListener parent;
	final List accounts;

	AddAccountsRunnable(AccountsServiceListener parent, List accounts) {
		this.parent = parent;
		this.accounts = accounts;
	}

	@Override
	public void run() {
		// Without an adapter, the accounts are neither listed nor registered.
		if (parent.activity.adapter != null) {

			// Each element must be an XmppAccount; an empty list still causes one redraw.
			for (Object obj : accounts) {
				XmppAccount account = (XmppAccount) obj;
				parent.activity.adapter.add(new AccountItem(account));
				parent.activity.accountManager.registerAccount(account);
			}
			parent.activity.adapter.notifyDataSetChanged();
		}
	}

}
