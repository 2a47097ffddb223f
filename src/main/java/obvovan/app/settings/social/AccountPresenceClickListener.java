/*
 * Handles a pick from a presence list dialog for one account. The chosen item index selects an
 * entry from the owner's presence values for the account's protocol, and that entry is parsed as
 * the new presence number. The account's current presence text is kept, and the change goes to the
 * owner's account service.
 */
package obvovan.app.settings.social;

import android.content.DialogInterface;
import android.content.res.Resources;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;

class AccountPresenceClickListener implements DialogInterface.OnClickListener {
    final XmppAccount account;
    final Resources resources;
    final AccountListAdapter owner;

    AccountPresenceClickListener(AccountListAdapter owner, Resources resources, XmppAccount account) {
        this.owner = owner;
        this.resources = resources;
        this.account = account;
    }

    public void onClick(DialogInterface dialog, int which) {
        int presenceNumber = Integer.valueOf(owner.getPresenceValues(resources, account.getProtocol())[which]);
        AccountPresence presence = new AccountPresence(account.getAccountId(), presenceNumber, account.getPresenceText());
        owner.accountService.onPresenceChanged(account, presence);
    }
}
