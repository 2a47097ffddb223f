package obvovan.app.service.xmpp.connection.asmack;

import obvovan.app.service.xmpp.XmppIdentity;

import org.jivesoftware.smack.RosterEntry;

/**
 * A Smack roster entry as an identity: the key is the contact's address, the label its roster name.
 */
class AsmackRosterEntry extends XmppIdentity {

    private final String key;
    private final String label;

    AsmackRosterEntry(RosterEntry entry) {
        // The key is the address Smack reports for the entry; XmppRoster matches identities by
        // this key when it deletes them.
        this.key = entry.getUser();
        this.label = entry.getName();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getKey() {
        return key;
    }
}
