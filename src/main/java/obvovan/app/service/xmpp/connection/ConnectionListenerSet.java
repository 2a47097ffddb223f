/*
 * Fans each client event out to every registered listener in turn, with the same arguments.
 * Listeners sit in a copy-on-write set, so adding or removing one while an event is delivered is
 * allowed; the running delivery keeps the snapshot it started with.
 */
package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.AvatarInfo;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppMessage;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A connection listener that forwards all events to its contained listeners.
 * Listeners can be added and removed from this instance.
 */
public class ConnectionListenerSet implements ConnectionListener {
    /**
     * Being a set, it does not add a listener equal to one already present, so that listener is
     * called once per event.
     */
    private final Set listeners = new CopyOnWriteArraySet();

    @Override
    public void onConnected(XmppClient client) {

        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ConnectionListener listener = (ConnectionListener) iterator.next();

            // An exception from a listener propagates to the caller, and the listeners after it
            // are not called for this event; every dispatch method below behaves the same way.
            listener.onConnected(client);
        }
    }

    @Override
    public void onError(XmppClient client, XmppError error) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ConnectionListener listener = (ConnectionListener) iterator.next();

            listener.onError(client, error);
        }
    }

    @Override
    public void onMessageReceived(XmppClient client, XmppMessage message) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ConnectionListener listener = (ConnectionListener) iterator.next();

            listener.onMessageReceived(client, message);
        }
    }

    @Override
    public void onSubscriptionRequest(XmppClient client, String jid) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ConnectionListener listener = (ConnectionListener) iterator.next();

            listener.onSubscriptionRequest(client, jid);
        }
    }

    @Override
    public void onAvatarChanged(XmppClient client, AvatarInfo info, byte[] data) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ConnectionListener listener = (ConnectionListener) iterator.next();

            listener.onAvatarChanged(client, info, data);
        }
    }

    @Override
    public void onPresenceChanged(XmppClient client, AvatarInfo info) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ConnectionListener listener = (ConnectionListener) iterator.next();

            listener.onPresenceChanged(client, info);
        }
    }

    /**
     * A listener added while another thread dispatches is first called on the next event, since
     * each dispatch iterates a snapshot.
     */
    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }
}
