package obvovan.app.service.xmpp.connection.asmack;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppIdentity;
import obvovan.app.service.xmpp.XmppRoster;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

/**
 * Roster backed by a Smack Roster; the change listener is registered on that connection in
 * the constructor.
 */
public class AsmackRoster extends XmppRoster {

    private final RosterListener rosterListener = new RosterChangeListener(this);

    Roster connection;

    public AsmackRoster(Roster connection) {
        super();

        this.connection = connection;
        // assign change listener
        this.connection.addRosterListener(rosterListener);
    }

    @Override
    protected void updateIdentity(XmppIdentity identity) {
        // pass event to super
        super.updateIdentity(identity);
    }

    @Override
    public AccountPresence getPresence(String address) {
        AccountPresence presence;

        Presence p = connection.getPresence(address);
        // With no presence known for the address, the result holds type -1 and an empty status
        // message.
        int presenceType = -1;
        String statusMsg = "";
        if (p != null) {
            presenceType = PresenceMapper.toPresenceType(p);
            statusMsg = p.getStatus();
        }
        presence = new AccountPresence(address,
                presenceType, statusMsg);

        return presence;
    }


}
