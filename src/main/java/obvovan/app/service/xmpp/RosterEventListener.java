package obvovan.app.service.xmpp;

import java.util.Collection;

/**
 * Receives the changes of an XmppRoster. Added and updated entries are XmppIdentity objects,
 * deleted entries their address strings.
 */
public interface RosterEventListener {
    /**
     * The collections are raw, so listeners cast the elements themselves and a wrong type fails
     * only at the cast.
     */
    void onEntriesAdded(XmppRoster roster, Collection items);

    void onEntriesDeleted(XmppRoster roster, Collection entries);

    void onEntriesUpdated(XmppRoster roster, Collection items);

    void onRosterPresenceChanged(XmppRoster roster, AccountPresence newPresence);
}
