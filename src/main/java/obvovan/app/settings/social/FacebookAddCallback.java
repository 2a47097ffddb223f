package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Status listener used when editing a newly chosen account; it only acts on adding and on errors.
 */
class FacebookAddCallback implements AccountStatusListener {

    final AccountTypeChooserListener parent;

    FacebookAddCallback(AccountTypeChooserListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onAccountAdded(XmppAccount account) {

        if (account != null && AccountsActivity.isAccountComplete(account)) {
            parent.activity.accountManager.onAccountAdded(account);
        }
    }

    @Override
    public void onAccountUpdated(XmppAccount account) {

    }

    @Override
    public void onAccountError(XmppAccount account, Exception e) {

        parent.activity.showToast("Adding account failed! " + e.getMessage());

    }
}
