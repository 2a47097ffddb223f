/*
 * Forwards the results of an account edit to the activity's account manager. Added or updated
 * accounts are passed on only when they are non-null and complete, and a failed add shows a toast
 * with the error message.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

class AccountAddCallback implements AccountStatusListener {

	final AccountsActivity activity;

	AccountAddCallback(AccountsActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onAccountAdded(XmppAccount account) {
		if (account != null && AccountsActivity.isAccountComplete(account)) {
			activity.accountManager.onAccountAdded(account);
		}
	}

	@Override
	public void onAccountUpdated(XmppAccount account) {
		if (account != null && AccountsActivity.isAccountComplete(account)) {
			activity.accountManager.onAccountUpdated(account);
		}
	}

	@Override
	public void onAccountError(XmppAccount account, Exception e) {
		// The toast text is the fixed prefix followed by the exception message, which reads "null"
		// when the exception carries none.
		activity.showToast("Adding account failed! " + e.getMessage());
	}
}
