package obvovan.app.settings.social;

import java.util.List;

import obvovan.app.service.contacts.ConversationListener;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * Forwards account service events to the accounts screen, always on the UI thread, because the
 * adapter may only be changed there.
 */
class AccountsServiceListener implements ConversationListener {

	final AccountsActivity activity;

	AccountsServiceListener(AccountsActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onContactDetails(XmppAccount contact, ConnectionState state, XmppError info) {
		activity.runOnUiThread(new AccountStateUpdater(this, contact, state, info));
	}

	@Override
	public void onContactAdded(XmppAccount contact) {
		activity.runOnUiThread(new AddAccountRunnable(this, contact));
	}

	@Override
	public void onContactRemoved(XmppAccount contact) {
		activity.runOnUiThread(new RemoveAccountRunnable(this, contact));
	}

	@Override
	public void onConversationsLoaded(List conversations) {
		activity.runOnUiThread(new AddAccountsRunnable(this, conversations));
	}

	@Override
	public void onContactUpdated(XmppAccount contact) {
		activity.runOnUiThread(new NoOpRunnable(this));
	}

	@Override
	public void onPresenceChanged(XmppAccount contact, AccountPresence presence) {
	}

	@Override
	public void onError(XmppAccount account, int reason, String extraInfo) {
		activity.runOnUiThread(new AccountErrorRunnable(this, account, reason, extraInfo));
	}

	@Override
	public void onMessageReceived(XmppAccount account, XmppVCard vcard) {
		activity.runOnUiThread(new AccountInfoRunnable(this, account, vcard));
	}

	/**
	 * Returns the listed account equal to the given one, or null if none is listed; the search
	 * stops at the first match.
	 */
	final XmppAccount findAccount(XmppAccount account) {
		XmppAccount other = null;
		int nc = 0;
		while (nc < activity.adapter.getCount() && other == null) {
			AccountItem item = (AccountItem) activity.adapter.getItem(nc);
			XmppAccount ca = item.getAccount();
			if (ca.equals(account)) {
				other = ca;
			}
			nc += 1;
		}
		return other;
	}

	@Override
	public void onContactDetailsChanged(XmppAccount contact) {
		activity.runOnUiThread(new ContactAddedRunnable(this));
	}

}
