/*
 * Bridges client events back into XmppConnection. A connect event cancels the pending connection
 * thread. An error first reports cancellation to the state listener, then hands the error to
 * StateNotifier, which may schedule a reconnect.
 */
package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.XmppError;

/**
 * Forwards client events to the specified connection instance.
 */
class ConnectionEventForwarder extends ConnectionListenerAdapter
{
    final XmppConnection connection;

    ConnectionEventForwarder(XmppConnection connection)
    {
        this.connection = connection;
    }

 @Override
 public void onConnected(XmppClient instance)
 {
     connection.stateNotifier.cancelPendingReconnect(instance);
 }

    @Override
    public void onError(XmppClient instance, XmppError error)
    {
        connection.notifyConnectionCancelled(instance);
        connection.stateNotifier.notifyError(instance, error);
    }
}
