/*
 * Keeps one client connected for one account. open installs the client and starts a
 * ConnectionThread at once. Client errors come back through ConnectionEventForwarder and
 * StateNotifier, which either restart the thread after a backoff delay or report the failure.
 * close stops any attempt, then disconnects and detaches the client. Shared fields are guarded by
 * this object's monitor, and state-listener callbacks run outside it.
 */
package obvovan.app.service.xmpp.connection;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;

public class XmppConnection implements ConnectionControl
{
    private XmppAccount account;
    /**
     * Package-private so StateNotifier can read them; access them only while holding this object's
     * monitor.
     */
    ConnectionStateListener listener;
    XmppClient client;
    ReconnectBackoff backoff;

    /**
     * Set from the start of a connection attempt until cancelReconnect; scheduleReconnect starts a
     * thread only when this is null, so at most one exists.
     */
    private Thread reconnectThread;
    /**
     * Registered on the current client only; replaceClient moves it to a new client, and
     * detachClient removes it.
     */
    private final ConnectionListener internalListener = new ConnectionEventForwarder(this);
    final StateNotifier stateNotifier = new StateNotifier(this);

    public XmppConnection()
    {
        backoff = new ReconnectBackoff(this);
    }

    @Override
    public void open(XmppAccount account, XmppClient client, ConnectionStateListener listener)
    {
        synchronized (this)
        {
            // Clearing any running attempt first guarantees that scheduleReconnect below starts a
            // new thread.
            cancelReconnect();

            this.account = account;
            this.listener = listener;

            // client must not be null; the forwarder leaves the old client before joining the new
            // one.
            replaceClient(client);

            scheduleReconnect(0);
        }
    }

    @Override
    public void close()
    {
        XmppClient clientCopy;
        ConnectionStateListener listenerCopy;

        synchronized (this)
        {
            cancelReconnect();
            // Returns the old client so the disconnected event can name it after the lock is
            // released; if nothing was open it is null and no event is raised.
            clientCopy = detachClient();
            listenerCopy = this.listener;
        }

        // Raise close event outside the lock
        notifyDisconnected(clientCopy, listenerCopy);
    }

    @Override
    public boolean isConnected()
    {
        synchronized (this)
        {
            // Reports whether a connection thread is pending, not whether the client is online. It
            // becomes false when the client's connect event, close or an error cancels the thread.
            return reconnectThread != null;
        }
    }

    private void notifyDisconnected(XmppClient uniqueClient, ConnectionStateListener uniqueListener)
    {
        if (uniqueClient != null && uniqueListener != null)
        {
            try
            {
                uniqueListener.onDisconnected(uniqueClient);
            } catch (Exception e)
            {
                Logger.error(e); // listener exceptions are only logged
            }
        }
    }

    void notifyConnectionCancelled(XmppClient uniqueClient)
    {
        ConnectionStateListener uniqueListener = null;

        synchronized (this)
        {
            // Only the current client's listener is told; events from a replaced client are
            // ignored.
            if (uniqueClient == client)
                uniqueListener = listener;
        }

        // Raise cancellation event outside the lock
        if (uniqueClient != null && uniqueListener != null)
        {
            try
            {
                uniqueListener.onConnectionCancelled(uniqueClient);
            } catch (Exception e)
            {
                Logger.error(e);
            }
        }
    }

    private void replaceClient(XmppClient newClient)
    {
        // Unhooking the forwarder stops events from the old client from affecting this connection.
        if (client != null)
            client.removeListener(internalListener);

        newClient.addListener(internalListener);
        client = newClient;
    }

    void handleError(XmppClient instance, XmppError error) throws Exception
    {
        synchronized (this)
        {
            // Throwing tells StateNotifier to report the error instead of retrying.
            if (!isRecoverable(error))
            {
                throw new Exception(
                        String.format("Reconnection impossible for error: %s", error));
            }

            // Example: the first recoverable error waits 4000 ms and the second 8000 ms; once the
            // delay has reached 64000 ms, it stays at 60000 ms.
            scheduleReconnect(backoff.nextDelay());
        }
    }

    private void scheduleReconnect(long delay)
    {
        synchronized (this)
        {
            if (reconnectThread == null)
            {
                Logger.info(String.format("XMPP connection state handler - reconnection try number: %d",
                        backoff.getAttempts()));

                // The client is disconnected before every new attempt, so each login starts from a
                // closed client; failures there are only logged.
                disconnectClient();
                // Each thread gets its own StateNotifier and the client current now; if the client
                // is later replaced, that thread's results are ignored.
                reconnectThread = new ConnectionThread(delay, client, account, new StateNotifier(this));
                reconnectThread.start();
            }
            else
            {
                Logger.warn("XMPP connection state handler - connection thread already started");
            }
        }
    }

    /**
     * Cancel the reconnect thread. If one exists.
     */
    final void cancelReconnect()
    {
        synchronized (this)
        {
            if (reconnectThread != null)
            {
                // Interrupting ends a thread still in its start delay; the field is cleared at
                // once so a new attempt can be scheduled.
                reconnectThread.interrupt();
                reconnectThread = null;
            }
        }
    }

    private XmppClient detachClient()
    {
        XmppClient clientToDetach = client;

        if (client != null)
        {
            client.removeListener(internalListener);
            // disconnectClient reads the field, so it must run before the field is cleared.
            disconnectClient();
            client = null;
        }

        return clientToDetach;
    }

    private void disconnectClient()
    {
        try
        {
            client.disconnect();
        }
        catch (Exception e)
        {
            Logger.debug(e);
        }
    }

    /**
     * Only codes 0, 2, 3 and 9 allow a retry; any other code ends reconnection and reaches the
     * listener.
     */
    public static boolean isRecoverable(XmppError error)
    {
        boolean result;

        switch (error.getCode())
        {
            case 0:
            case 2:
            case 3:
            case 9:

                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }
}
