package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Callbacks for the result of saving the account edit dialog.
 */
public interface AccountStatusListener {
	void onAccountAdded(XmppAccount account);
	void onAccountUpdated(XmppAccount account);
	void onAccountError(XmppAccount account, Exception exception);
}
