/*
 * Adapts a Smack Roster to the app's XmppRoster. Presence lookups for an address are read from the
 * Smack roster and turned into AccountPresence values. Roster changes reach the app through a
 * RosterChangeListener, which calls back into this object.
 */
package obvovan.app.service.xmpp.connection.asmack;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppIdentity;
import obvovan.app.service.xmpp.XmppRoster;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

/**
 * Roster backed by a Smack Roster; the change listener is registered on that roster in
 * the constructor.
 */
public class AsmackRoster extends XmppRoster {

    /**
     * The listener is built with this roster as its owner and reads the roster field back when
     * callbacks arrive.
     */
    private final RosterListener rosterListener = new RosterChangeListener(this);

    Roster roster;

    public AsmackRoster(Roster roster) {
        super();

        this.roster = roster;
        // assign change listener
        this.roster.addRosterListener(rosterListener);
    }

    @Override
    protected void updateIdentity(XmppIdentity identity) {
        // pass event to super
        super.updateIdentity(identity);
    }

    @Override
    public AccountPresence getPresence(String address) {
        // When Smack has no presence for the address, the result keeps type -1 and an empty status
        // message instead of failing.
        Presence p = roster.getPresence(address);
        int presenceType = -1;
        String statusMsg = "";
        if (p != null) {
            presenceType = PresenceMapper.toPresenceType(p);
            statusMsg = p.getStatus();
        }
        return new AccountPresence(address,
                presenceType, statusMsg);
    }


}
