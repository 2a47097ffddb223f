/*
 * Connection states that XmppManagerListener records for each account and passes to the manager's
 * notifications.
 */
package obvovan.app.service.xmpp.core;

public enum  ConnectionState{
    DISCONNECTED,
    CONNECTION_ERROR,
    CONNECTING,
    AUTHENTICATING,
    CONNECTED
}
