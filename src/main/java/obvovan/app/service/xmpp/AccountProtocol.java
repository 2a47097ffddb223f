/*
 * Enumerates the account kinds the app can add, each bound to the layout resource of its edit
 * screen and a readable label; XmppAccount.create() chooses default servers from the constant.
 */
package obvovan.app.service.xmpp;

import obvovan.app.R;

/**
 * The kinds of XMPP account, each with its own edit layout.
 */
public enum AccountProtocol {
    FACEBOOK(R.layout.sh_account_facebook, "Facebook"),
    GOOGLE(R.layout.sh_account_google, "Google Talk"),
    CUSTOM(R.layout.sh_account_custom, "XMPP"),
    PREDEFINED(R.layout.sh_account_predefined, "Predefined");

    private final int layoutResource;
    private final String label;

    AccountProtocol(int layoutResource, String label) {
        this.layoutResource = layoutResource;
        this.label = label;
    }

    public int getLayoutResource() {
        return layoutResource;
    }

    public String getLabel() {
        return label;
    }
}
