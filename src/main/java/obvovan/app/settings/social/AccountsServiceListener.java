/*
 * Receives account and conversation events from the service and posts a Runnable for each to the
 * UI thread, where the Runnable updates the activity's account list. The posted tasks call
 * findAccount to reach the instance the list holds for an account. Presence changes are ignored,
 * account updates post a task that does nothing, and contact detail changes show a toast.
 */
package obvovan.app.settings.social;

import java.util.List;

import obvovan.app.service.contacts.ConversationListener;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.core.ConnectionState;

class AccountsServiceListener implements ConversationListener {

	final AccountsActivity activity;

	AccountsServiceListener(AccountsActivity parent) {
		this.activity = parent;
	}

	/**
	 * Each callback wraps its arguments in a task and posts it with runOnUiThread, because the
	 * tasks touch the adapter and its views, which Android expects to be changed on the UI thread.
	 */
	@Override
	public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {
		activity.runOnUiThread(new AccountStateUpdater(this, account, state, error));
	}

	@Override
	public void onAccountAdded(XmppAccount account) {
		activity.runOnUiThread(new AddAccountRunnable(this, account));
	}

	@Override
	public void onAccountRemoved(XmppAccount account) {
		activity.runOnUiThread(new RemoveAccountRunnable(this, account));
	}

	@Override
	public void onAccountsLoaded(List accounts) {
		activity.runOnUiThread(new AddAccountsRunnable(this, accounts));
	}

	@Override
	public void onAccountUpdated(XmppAccount account) {
		activity.runOnUiThread(new NoOpRunnable(this));
	}

	@Override
	public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
	}

	@Override
	public void onPresenceSent(XmppAccount account, int presence, String statusText) {
		// Presence-sent reports go to AccountErrorRunnable, which records the presence and status
		// text on the listed account.
		activity.runOnUiThread(new AccountErrorRunnable(this, account, presence, statusText));
	}

	@Override
	public void onVCardRetrieved(XmppAccount account, XmppVCard vcard) {
		activity.runOnUiThread(new AccountInfoRunnable(this, account, vcard));
	}

	/**
	 * Returns the first listed account equal to the given one, or null if none is listed. The
	 * result is the object held by the adapter row, not the argument, so changes made to it show
	 * in the list.
	 */
	final XmppAccount findAccount(XmppAccount account) {
		XmppAccount found = null;
		int index = 0;
		while (index < activity.adapter.getCount() && found == null) {
			AccountItem item = (AccountItem) activity.adapter.getItem(index);
			XmppAccount listed = item.getAccount();
			if (listed.equals(account)) {
				found = listed;
			}
			index += 1;
		}
		return found;
	}

	@Override
	public void onContactDetailsChanged(XmppAccount account) {
		// A change to contact details only shows a "Contact added" toast.
		activity.runOnUiThread(new ContactAddedRunnable(this));
	}

}
