package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.AvatarInfo;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppMessage;

/**
 * Interface implemented by an object listening to Xmpp client events
 */
public interface ConnectionListener {
    /**
     * Called when the client has connected.
     *
     * @param client The associated client
     */
    void onConnected(XmppClient client);

    /**
     * Called when an Xmpp error occurs.
     *
     * @param client The associated client
     * @param error The error that occurred.
     */
    void onError(XmppClient client, XmppError error);

    /**
     * Called when a message is received.
     *
     * @param client The associated client
     * @param message The received message
     */
    void onMessageReceived(XmppClient client, XmppMessage message);

    /**
     * Called when another JID asks to subscribe to this account's presence.
     */
    void onSubscriptionRequest(XmppClient client, String jid);

    /**
     * Carries the raw avatar bytes together with their AvatarInfo.
     */
    void onAvatarChanged(XmppClient client, AvatarInfo info, byte[] data);

    /**
     * Reports a presence change described by AvatarInfo, without avatar bytes.
     */
    void onPresenceChanged(XmppClient client, AvatarInfo info);
}
