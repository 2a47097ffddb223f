/*
 * Chooses the connection implementation for an account: accounts with the FACEBOOK protocol get a
 * FacebookConnection built with the account, and every other protocol gets a plain
 * AsmackConnection.
 */
package obvovan.app.service.xmpp.core;

import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.connection.asmack.AsmackConnection;
import obvovan.app.service.xmpp.facebook.FacebookConnection;

class ConnectionFactory {

    public XmppClient createConnection(XmppAccount account) {
        XmppClient connection;

        if (account.getProtocol() == AccountProtocol.FACEBOOK) {
            connection = new FacebookConnection(account);
        } else {
            connection = new AsmackConnection();
        }
        return connection;
    }
}
