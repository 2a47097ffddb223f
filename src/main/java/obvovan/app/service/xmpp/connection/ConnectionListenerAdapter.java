package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.AvatarInfo;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppMessage;

/**
 * A connection listener that implements all event methods as do-nothing methods. Inheriting classes
 * can override only the needed methods without the need to provide any implementation for all other
 * methods defined in the <code>ConnectionListener</code> interface.
 */
public class ConnectionListenerAdapter implements ConnectionListener {
    /**
     * Every method does nothing, so subclasses override only the events they need.
     */
    @Override
    public void onConnected(XmppClient client) {
    }

    @Override
    public void onError(XmppClient client, XmppError error) {
    }

    @Override
    public void onMessageReceived(XmppClient client, XmppMessage message) {
    }

    @Override
    public void onSubscriptionRequest(XmppClient client, String jid) {
    }


    @Override
    public void onAvatarChanged(XmppClient client, AvatarInfo info, byte[] data) {
    }

    @Override
    public void onPresenceChanged(XmppClient client, AvatarInfo info) {
    }
}
