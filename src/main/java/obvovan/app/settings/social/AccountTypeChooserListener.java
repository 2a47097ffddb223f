/*
 * Handles a pick in the account-type dialog by creating a new account for the chosen protocol.
 * Facebook accounts go to the Facebook login, and every other protocol opens the edit dialog.
 */
package obvovan.app.settings.social;

import android.content.DialogInterface;

import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;

import java.util.List;

class AccountTypeChooserListener implements DialogInterface.OnClickListener {

	final AccountsActivity activity;
	final List protocols;

	AccountTypeChooserListener(AccountsActivity parent, List protocols) {
		this.activity = parent;
		this.protocols = protocols;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the clicked item and must lie inside protocols, whose elements are
		// cast to AccountProtocol.
		XmppAccount account = XmppAccount.create((AccountProtocol) protocols.get(which));
		if (account.getProtocol() == AccountProtocol.FACEBOOK) {
			FacebookLoginHelper facebook = new FacebookLoginHelper(account, activity.accountManager);
			facebook.authorize(activity, AccountsActivity.permissions);
		} else {
			// The edit dialog reports back through FacebookAddCallback, which adds complete
			// accounts and shows errors but ignores updates.
			AccountEditDialog editDialog = new AccountEditDialog(activity, account, new FacebookAddCallback(this));
			editDialog.show();
		}
	}

}
