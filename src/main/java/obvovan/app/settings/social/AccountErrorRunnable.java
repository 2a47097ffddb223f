package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Records an error code and message on the listed account and redraws the list.
 */
class AccountErrorRunnable implements Runnable {

	final AccountsServiceListener parent;
	final XmppAccount account;
	final int errorCode;
	final String message;

	AccountErrorRunnable(AccountsServiceListener parent, XmppAccount account, int errorCode, String message) {
		this.parent = parent;
		this.account = account;
		this.errorCode = errorCode;
		this.message = message;
	}

	@Override
	public void run() {
		XmppAccount item = parent.findAccount(account);
		// Errors for accounts that are not listed are dropped.
		if (item != null) {
			item.setErrorCode(errorCode);
			item.setErrorMessage(message);
			parent.activity.adapter.notifyDataSetChanged();
		}
	}

}
