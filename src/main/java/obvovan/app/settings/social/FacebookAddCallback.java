package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Status listener used when editing a newly chosen account; it only acts on connect and on errors.
 */
class FacebookAddCallback implements AccountStatusListener {

    final AccountTypeChooserListener parent;

    FacebookAddCallback(AccountTypeChooserListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onConnected(XmppAccount account) {

        if (account != null && AccountsActivity.isAccountComplete(account)) {
            parent.activity.accountManager.onContactAdded(account);
        }
    }

    @Override
    public void onDisconnected(XmppAccount account) {

    }

    @Override
    public void onConnectionError(XmppAccount account, Exception e) {

        parent.activity.showToast("Adding account failed! " + e.getMessage());

    }
}
