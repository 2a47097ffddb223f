/*
 * Runs on the UI thread to store a reported connection state and error on the matching row of the
 * accounts list, redrawing only if a row changed.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.core.ConnectionState;

class AccountStateUpdater implements Runnable {

	final AccountsServiceListener parent;
	final XmppAccount account;
	final ConnectionState state;
	final XmppError info;

	AccountStateUpdater(AccountsServiceListener parent, XmppAccount account, ConnectionState state, XmppError info) {
		this.parent = parent;
		this.account = account;
		this.state = state;
		this.info = info;
	}

	@Override
	public void run() {
		boolean modified = false;
		int index = 0;
		// The loop stops after the first row whose account equals the reported one, so at most one
		// row is updated.
		while (index < parent.activity.adapter.getCount() & !modified) {
			AccountItem item = (AccountItem) parent.activity.adapter.getItem(index);
			XmppAccount current = item.getAccount();
			if (current.equals(account)) {
				modified = true;
				item.setState(state);
				item.setInfo(info);
			}
			index += 1;
		}
		// When no listed account matched, the list is not redrawn.
		if (modified) {
			parent.activity.adapter.notifyDataSetChanged();
		}
	}

}
