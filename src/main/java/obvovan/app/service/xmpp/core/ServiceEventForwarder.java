/*
 * Forwards connection-level events such as messages, subscription requests and avatar data to the
 * broadcaster for the handler's account. Connect and error callbacks are left empty here, because
 * AccountConnectionListener reports connection state.
 */
package obvovan.app.service.xmpp.core;

import obvovan.app.service.xmpp.AvatarInfo;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.connection.ConnectionListener;
import obvovan.app.service.xmpp.connection.XmppClient;

class ServiceEventForwarder implements ConnectionListener {

    final AccountHandler accountHandler;

    ServiceEventForwarder(AccountHandler accountHandler) {
        this.accountHandler = accountHandler;
    }

    /**
     * Intentionally empty. The connected state reaches the broadcaster through
     * AccountConnectionListener.
     */
    @Override
    public void onConnected(XmppClient connection) {
    }

    @Override
    public void onError(XmppClient connection, XmppError error) {
    }

    @Override
    public void onMessageReceived(XmppClient connection, XmppMessage message) {
        accountHandler.broadcasterHolder.getBroadcaster().onMessageReceived(accountHandler.account, message);
    }

    @Override
    public void onSubscriptionRequest(XmppClient connection, String address) {
        accountHandler.broadcasterHolder.getBroadcaster().onSubscriptionRequest(accountHandler.account, address);
    }

    @Override
    public void onAvatarChanged(XmppClient connection, AvatarInfo info, byte[] data) {
        accountHandler.broadcasterHolder.getBroadcaster().onAvatarChanged(accountHandler.account, info, data);
    }

    @Override
    public void onPresenceChanged(XmppClient connection, AvatarInfo info) {
        // Avatar metadata arrives on the presence-changed callback and is broadcast as
        // onAvatarInfo. Image bytes come separately through onAvatarChanged.
        accountHandler.broadcasterHolder.getBroadcaster().onAvatarInfo(accountHandler.account, info);
    }
}
