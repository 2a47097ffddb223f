package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.XmppError;

/**
 * Interface implemented by an object listening to connection events.
 */
public interface ConnectionStateListener {
    /**
     * Called when a connection attempt is made.
     */
    void onConnecting();

    /**
     * Called when the connection has been opened successfully.
     *
     * @param client The associated client
     */
    void onConnected(XmppClient client);

    /**
     * Called when a connection error occurs.
     *
     * @param client The associated client
     * @param error The error that occurred.
     */
    void onConnectionError(XmppClient client, XmppError error);

    /**
     * Called if a connection was cancelled due to a client error.
     *
     * @param client The associated client
     */
    void onConnectionCancelled(XmppClient client);

    /**
     * Called when an open connection is closed.
     *
     * @param client The associated client
     */
    void onDisconnected(XmppClient client);
}
