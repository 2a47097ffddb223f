package obvovan.app.service.xmpp.connection.asmack;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppIdentity;
import obvovan.app.service.xmpp.XmppRoster;

/**
 * Roster backed by a d.b.a.u connection; the change listener is registered on that connection in
 * the constructor.
 */
public class AsmackRoster extends XmppRoster {

    private final d.b.a.ac rosterListener = new RosterChangeListener(this);

    d.b.a.u connection;

    public AsmackRoster(d.b.a.u connection) {
        super();

        this.connection = connection;
        // assign change listener
        this.connection.a(rosterListener);
    }

    @Override
    protected void updateIdentity(XmppIdentity identity) {
        // pass event to super
        super.updateIdentity(identity);
    }

    @Override
    public AccountPresence getPresence(String address) {
        AccountPresence presence;

        d.b.a.c.m p = connection.e(address);
        // With no presence known for the address, the result holds type -1 and an empty status
        // message.
        int presenceType = -1;
        String statusMsg = "";
        if (p != null) {
            presenceType = PresenceMapper.toPresenceType(p);
            statusMsg = p.c();
        }
        presence = new AccountPresence(address,
                presenceType, statusMsg);

        return presence;
    }


}
