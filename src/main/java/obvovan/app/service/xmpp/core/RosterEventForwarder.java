package obvovan.app.service.xmpp.core;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.RosterEventListener;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppIdentity;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppUri;

import java.util.Collection;

/**
 * Bridges a roster's change notifications to the broadcaster for the handler's account. Added and
 * updated identities become XmppContact values, deleted entries are reported by address string,
 * and presence changes pass through unchanged.
 */
class RosterEventForwarder implements RosterEventListener {

    final AccountHandler accountHandler;

    RosterEventForwarder(AccountHandler accountHandler) {
        this.accountHandler = accountHandler;
    }

    @Override
    public void onEntriesAdded(XmppRoster roster, Collection items) {
        // Each item produces its own onContactAdded call, so adding three entries results in three
        // broadcasts.
        for (XmppIdentity item : (Collection<XmppIdentity>) items) {
            accountHandler.broadcasterHolder.getBroadcaster().onContactAdded(accountHandler.getAccount(), toContact(
                    item, roster));
        }
    }

    @Override
    public void onEntriesDeleted(XmppRoster roster, Collection entries) {
        // Deleted entries arrive as plain address strings rather than identities, so no contact is
        // built for them.
        for (String item : (Collection<String>) entries) {
            accountHandler.broadcasterHolder.getBroadcaster().onContactDeleted(accountHandler.getAccount(), item);
        }
    }

    @Override
    public void onEntriesUpdated(XmppRoster roster, Collection items) {
        for (XmppIdentity item : (Collection<XmppIdentity>) items) {
            accountHandler.broadcasterHolder.getBroadcaster().onContactUpdated(accountHandler.getAccount(), toContact(
                    item, roster));
        }
    }

    @Override
    public void onRosterPresenceChanged(XmppRoster roster, AccountPresence newPresence) {
        // The presence is forwarded as received, with no lookup in the roster.
        accountHandler.broadcasterHolder.getBroadcaster().onPresenceChanged(accountHandler.getAccount(), newPresence);
    }

    /**
     * Builds the contact with id -1, a URI parsed from the identity key, the identity's label and
     * the roster's current status message for that address. With AsmackRoster, an address that has
     * no presence gives an empty status.
     */
    private XmppContact toContact(XmppIdentity identity, XmppRoster roster) {
        final String address = identity.getKey();

        final XmppUri xmppUri = XmppUri.parse(address);
        return new XmppContact(-1L, xmppUri, identity.getLabel(), roster.getPresence(address).getStatusMessage());
    }

}
