/*
 * Delivers connection-state events to XmppConnection's listener only for the client that is still
 * current. Each method checks the client under the connection's monitor and calls the listener
 * after releasing it. An error either schedules a reconnect or, when handleError refuses, reaches
 * the listener as onConnectionError.
 */
package obvovan.app.service.xmpp.connection;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppError;

class StateNotifier
{
    final XmppConnection connection;

    StateNotifier(XmppConnection connection)
    {
        this.connection = connection;
    }

    public void notifyConnected(XmppClient uniqueClient)
    {
        ConnectionStateListener uniqueListener = null;
        synchronized (connection)
        {
            // After open or close replaces the client, a stale thread's client no longer matches,
            // so its late result is dropped.
            if (uniqueClient == connection.client)
            {
                uniqueListener = connection.listener;
                // Success resets the backoff, so the next failure starts again from the shortest
                // delay.
                connection.backoff.reset();
            }
        }

        if (uniqueListener != null)
        {
            try
            {
                uniqueListener.onConnected(uniqueClient);
            } catch (Exception e)
            {
                Logger.error(e);
            }
        }
    }

    public void notifyError(XmppClient instance, XmppError error)
    {
        ConnectionStateListener uniqueListener = null;

        synchronized (connection)
        {
            if (instance == connection.client)
            {
                // Clearing reconnectThread first lets handleError's scheduleReconnect start a new
                // thread; when called from the connection thread, this also interrupts that
                // thread.
                connection.cancelReconnect();

                try
                {
                    connection.handleError(instance, error);
                }
                catch (Exception e1)
                {
                    Logger.warn(e1.getMessage());
                    cancelPendingReconnect(instance);
                    // The listener is told only when handleError throws, meaning isRecoverable
                    // rejected the code; recoverable errors reconnect silently.
                    uniqueListener = connection.listener;
                }
            }
        }

        // Raise error event outside the lock
        if (uniqueListener != null)
        {
            // Not wrapped in try, so a listener exception reaches the caller, unlike in
            // notifyConnected.
            uniqueListener.onConnectionError(instance, error);
        }
    }

    public void cancelPendingReconnect(XmppClient instance)
    {
        synchronized (connection)
        {
            if (instance == connection.client)
            {
                connection.cancelReconnect();
            }
        }
    }

    public void notifyConnecting()
    {
        ConnectionStateListener uniqueListener = null;

        synchronized (connection)
        {
            uniqueListener = connection.listener;
        }

        if (uniqueListener != null)
        {
            uniqueListener.onConnecting();
        }
    }
}
