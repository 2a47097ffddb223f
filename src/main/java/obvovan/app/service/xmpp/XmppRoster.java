/*
 * Keeps an account's contact list as XmppIdentity objects and passes changes on to registered
 * listeners. Each notify method first updates the list under its lock and only then calls the
 * listeners, so a listener that reads size or get sees the change. Subclasses supply getPresence,
 * which get uses to fill in a contact's status message.
 */
package obvovan.app.service.xmpp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The contacts of one account. Entries are kept as XmppIdentity objects; the notify methods
 * update them and pass the change on to the listeners.
 */
public abstract class XmppRoster {

    /**
     * Guarded by its own monitor; every read and write below synchronizes on it.
     */
    private final List<XmppIdentity> identities = new ArrayList<XmppIdentity>();

    /**
     * Copy-on-write: a notify loop iterates a snapshot, so a listener added or removed inside a
     * callback counts from the next notification; adding the same listener twice keeps one copy.
     */
    private final CopyOnWriteArraySet<RosterEventListener> listeners = new CopyOnWriteArraySet<RosterEventListener>();

    public abstract AccountPresence getPresence(String address);

    public void addListener(RosterEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RosterEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the identity, or replaces the one with the same key.
     */
    protected void updateIdentity(XmppIdentity identity) {
        synchronized (identities) {
            // indexOf matches through XmppIdentity's equals, so which entry gets replaced depends
            // on that method.
            int index = identities.indexOf(identity);
            if (index < 0) {
                identities.add(identity);
            } else {
                identities.set(index, identity);
            }
        }
    }

    private void removeIdentity(String key) {
        synchronized (identities) {
            // Removes every entry with the key, not just the first; an unknown key leaves the list
            // unchanged.
            Iterator<XmppIdentity> it = identities.iterator();
            while (it.hasNext()) {
                if (it.next().getKey().equals(key)) {
                    it.remove();
                }
            }
        }
    }

    public void notifyEntriesAdded(Collection items) {
        for (Object item : items) {
            // Each item must be an XmppIdentity; any other type throws ClassCastException before
            // any listener is called.
            updateIdentity((XmppIdentity) item);
        }
        for (RosterEventListener listener : listeners) {
            listener.onEntriesAdded(this, items);
        }
    }

    public void notifyEntriesDeleted(Collection entries) {
        for (Object entry : entries) {
            // Deletions arrive as address keys rather than as identities.
            removeIdentity((String) entry);
        }
        for (RosterEventListener listener : listeners) {
            listener.onEntriesDeleted(this, entries);
        }
    }

    public void notifyEntriesUpdated(Collection items) {
        for (Object item : items) {
            updateIdentity((XmppIdentity) item);
        }
        for (RosterEventListener listener : listeners) {
            listener.onEntriesUpdated(this, items);
        }
    }

    public void notifyPresenceChanged(AccountPresence presence) {
        for (RosterEventListener listener : listeners) {
            listener.onRosterPresenceChanged(this, presence);
        }
    }

    public int size() {
        synchronized (identities) {
            return identities.size();
        }
    }

    /**
     * The contact at the position, with its current status message.
     */
    public XmppContact get(int position) {
        XmppIdentity identity;
        synchronized (identities) {
            // Only the lookup is locked; an out-of-range position throws IndexOutOfBoundsException
            // from the list.
            identity = identities.get(position);
        }
        String address = identity.getKey();
        return new XmppContact(-1L, XmppUri.parse(address), identity.getLabel(),
                getPresence(address).getStatusMessage());
    }
}
