package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.AccountPresence;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Converts roster callbacks from the connection into AsmackRosterEntry objects and passes them to
 * the owning AsmackRoster.
 */
class RosterChangeListener implements d.b.a.ac {

    final AsmackRoster owner;

    RosterChangeListener(AsmackRoster owner) {
        this.owner = owner;
    }

    @Override
    public void a(Collection entries) {
        Logger.debug(String.format("XMPP asmack roster - entries added: %d", entries.size()));

        Collection rosterEntries = new ArrayList<>(entries.size());
        // Each added address is looked up again on the connection, so the entries carry the
        // connection's state at callback time.
        for (String address : (Collection<String>) entries) {

            final d.b.a.aa entry = owner.connection.b(address);

            AsmackRosterEntry rosterEntry = new AsmackRosterEntry(entry);
            rosterEntries.add(rosterEntry);
        }
        owner.notifyEntriesAdded(rosterEntries);
    }

    @Override
    public void b(Collection entries) {
        Logger.debug(String.format("XMPP asmack roster - entries deleted: %d", entries.size()));

        // Deleted entries are passed on as given, without any lookup, because they may no longer
        // exist on the connection.
        owner.notifyEntriesDeleted(entries);
    }

    @Override
    public void c(Collection entries) {
        Logger.debug(String.format("XMPP asmack roster - entries updated: %d", entries.size()));

        Collection rosterEntries = buildRosterEntries(entries);
        owner.notifyEntriesUpdated(rosterEntries);
    }

    /**
     * Looks up the connection's current presence for the jid and maps both the packet and the
     * current presence to AccountPresence.
     */
    @Override
    public void a(d.b.a.c.m presence) {
        final String jid = presence.j();
        Logger.debug(String.format(
                "XMPP asmack roster - presence changed jid: %s presence: %s(%s) status: %s", jid,
                presence.b(), presence.e(), presence.c()));

        final d.b.a.c.m current = owner.connection.e(jid);

        AccountPresence pres = PresenceMapper.toAccountPresence(presence);
        AccountPresence curr = PresenceMapper.toAccountPresence(current);
        // This is a reference comparison, not equals(). When it holds, the current presence, not
        // the incoming packet, is what gets reported.
        if (pres != curr) {
            owner.notifyPresenceChanged(curr);
        }
    }

    /**
     * Builds roster entries the same way as the added-entries callback, with one connection lookup
     * per address.
     */
    private Collection buildRosterEntries(Collection entries) {
        Collection rosterEntries = new ArrayList<>(entries.size());
        for (String address : (Collection<String>) entries) {

            final d.b.a.aa entry = owner.connection.b(address);

            AsmackRosterEntry rosterEntry = new AsmackRosterEntry(entry);
            rosterEntries.add(rosterEntry);
        }
        return rosterEntries;
    }

}
