/*
 * Receives the roster once retrieval completes and installs it on the account handler under the
 * handler's lock, so later roster events reach RosterEventForwarder.
 */
package obvovan.app.service.xmpp.core;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.RosterRetrieveListener;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppRoster;

class RosterRetrieveHandler extends RosterRetrieveListener {

    final AccountHandler accountHandler;

    RosterRetrieveHandler(AccountHandler accountHandler) {
        super();
        this.accountHandler = accountHandler;
    }

    @Override
    public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {
        Logger.info("XMPP account handler - roster retrieved");

        // setRoster does not lock by itself, so the lock is taken here to keep the field swap
        // consistent with the handler's other methods.
        synchronized (accountHandler.lock) {
            accountHandler.setRoster(roster);
        }
    }
}
