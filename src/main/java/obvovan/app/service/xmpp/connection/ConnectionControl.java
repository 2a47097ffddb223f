package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Interface that defines Xmpp connection management.
 */
public interface ConnectionControl {
    /**
     * Register an account for connection to the Xmpp server.
     *
     * @param account
     *            Xmpp account settings such as user name, password etc.
     * @param client
     *            The Xmpp client implementation responsible for communication with the server.
     * @param listener
     *            Listener to be notified of connection state events.
     */
    void open(XmppAccount account, XmppClient client, ConnectionStateListener listener);

    /**
     * Disconnects from the server. Cancels any particular reconnection attempts.
     */
    void close();

    /**
     * Check if a connection thread is running.
     * @return True if a connection thread is running.
     */
    boolean isConnected();
}
