/*
 * Runs on the UI thread to put a retrieved vCard's avatar on the listed copy of an account and
 * then redraw the list.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppVCard;

class AccountInfoRunnable implements Runnable {

	final AccountsServiceListener parent;
	final XmppAccount account;
	final XmppVCard info;

	AccountInfoRunnable(AccountsServiceListener parent, XmppAccount account, XmppVCard info) {
		this.parent = parent;
		this.account = account;
		this.info = info;
	}

	@Override
	public void run() {
		// Works on the instance held by the adapter, so the new avatar lands on what the list
		// shows; accounts that are not listed and null vCards are ignored.
		XmppAccount item = parent.findAccount(account);
		if (item != null && info != null) {
			if (String.format("%s@%s", account.getUsername(), account.getDomain()).equals(info.getJid())) {
				item.setAvatar(info.getAvatarData());
				parent.activity.adapter.notifyDataSetChanged();
			}
		}

	}

}
