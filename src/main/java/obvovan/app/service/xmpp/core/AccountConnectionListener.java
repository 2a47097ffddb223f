/*
 * Relays connection-state changes for one account to the current broadcaster, tagging each event
 * with the handler's account. After a successful connect, it also starts the follow-up work:
 * sending the current presence and then requesting the roster. Cancelled connections and
 * disconnects are reported the same way.
 */
package obvovan.app.service.xmpp.core;

import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.connection.ConnectionStateListener;
import obvovan.app.service.xmpp.connection.XmppClient;

class AccountConnectionListener implements ConnectionStateListener {

    final AccountHandler accountHandler;

    AccountConnectionListener(AccountHandler accountHandler) {
        this.accountHandler = accountHandler;
    }

    @Override
    public void onConnecting() {
        // The broadcaster is fetched from the holder on each event rather than cached, so a
        // broadcaster swapped in later is the one that receives events.
        accountHandler.broadcasterHolder.getBroadcaster().onConnecting(accountHandler.account);
    }

    @Override
    public void onConnected(XmppClient connection) {
        accountHandler.broadcasterHolder.getBroadcaster().onConnected(accountHandler.account);

        // Presence is scheduled before the roster request. Both go through the handler, whose
        // submit methods throw only when no connection object exists.
        accountHandler.schedulePresenceUpdate();
        accountHandler.scheduleRosterRetrieve();
    }

    @Override
    public void onConnectionError(XmppClient connection, XmppError error) {
        accountHandler.broadcasterHolder.getBroadcaster().onConnectionError(accountHandler.account, error);
    }

    @Override
    public void onConnectionCancelled(XmppClient connection) {
        // Cancelled connections and disconnects both broadcast onDisconnected.
        accountHandler.broadcasterHolder.getBroadcaster().onDisconnected(accountHandler.account);
    }

    @Override
    public void onDisconnected(XmppClient connection) {
        accountHandler.broadcasterHolder.getBroadcaster().onDisconnected(accountHandler.account);
    }
}
