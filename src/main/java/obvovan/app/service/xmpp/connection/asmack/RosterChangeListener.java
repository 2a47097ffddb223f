/*
 * Translates Smack roster callbacks into notifications on the owning AsmackRoster. For added and
 * updated entries, each address is looked up in the owner's Smack roster and wrapped as an
 * AsmackRosterEntry before notifying. Deleted addresses are passed on as the raw collection. For
 * presence changes, both the packet and the roster's current presence for that JID are mapped to
 * AccountPresence, and the roster's value is the one reported.
 */
package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.AccountPresence;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.Collection;

class RosterChangeListener implements RosterListener {

    final AsmackRoster owner;

    RosterChangeListener(AsmackRoster owner) {
        this.owner = owner;
    }

    @Override
    public void entriesAdded(Collection entries) {
        Logger.debug(String.format("XMPP asmack roster - entries added: %d", entries.size()));

        // Builds the same list of AsmackRosterEntry wrappers that buildRosterEntries produces,
        // sized to the incoming collection.
        Collection rosterEntries = new ArrayList<>(entries.size());
        for (String address : (Collection<String>) entries) {

            final RosterEntry entry = owner.roster.getEntry(address);

            AsmackRosterEntry rosterEntry = new AsmackRosterEntry(entry);
            rosterEntries.add(rosterEntry);
        }
        owner.notifyEntriesAdded(rosterEntries);
    }

    @Override
    public void entriesDeleted(Collection entries) {
        Logger.debug(String.format("XMPP asmack roster - entries deleted: %d", entries.size()));

        // Deleted addresses are not looked up, so the owner receives the same address strings that
        // Smack supplied.
        owner.notifyEntriesDeleted(entries);
    }

    @Override
    public void entriesUpdated(Collection entries) {
        Logger.debug(String.format("XMPP asmack roster - entries updated: %d", entries.size()));

        Collection rosterEntries = buildRosterEntries(entries);
        owner.notifyEntriesUpdated(rosterEntries);
    }

    @Override
    public void presenceChanged(Presence presence) {
        final String jid = presence.getFrom();
        Logger.debug(String.format(
                "XMPP asmack roster - presence changed jid: %s presence: %s(%s) status: %s", jid,
                presence.getType(), presence.getMode(), presence.getStatus()));

        // The roster's own view for this JID is used, so the notification carries the presence
        // Smack now holds for the contact rather than just this single packet.
        final Presence current = owner.roster.getPresence(jid);

        AccountPresence pres = PresenceMapper.toAccountPresence(presence);
        AccountPresence curr = PresenceMapper.toAccountPresence(current);
        if (pres != curr) {
            // The reported value is the roster's current presence, not the one mapped from the
            // incoming packet.
            owner.notifyPresenceChanged(curr);
        }
    }

    /**
     * Wraps each address in the collection with the matching entry from the owner's Smack roster,
     * keeping the input order.
     */
    private Collection buildRosterEntries(Collection entries) {
        Collection rosterEntries = new ArrayList<>(entries.size());
        for (String address : (Collection<String>) entries) {

            final RosterEntry entry = owner.roster.getEntry(address);

            AsmackRosterEntry rosterEntry = new AsmackRosterEntry(entry);
            rosterEntries.add(rosterEntry);
        }
        return rosterEntries;
    }

}
