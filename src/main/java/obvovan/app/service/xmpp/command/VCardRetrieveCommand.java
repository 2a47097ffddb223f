package obvovan.app.service.xmpp.command;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

/**
 * Command to retrieve a vCard through an Xmpp Client.
 */
public class VCardRetrieveCommand extends XmppCommand {
    private String jid;

    public VCardRetrieveCommand(XmppAccount account, String jid) {
        // Priority 2 makes vCard fetches yield to all other commands.
        super(account, 2);

        this.jid = jid;
    }

    @Override
    public void execute(XmppClient client, XmppEventBroadcaster broadcaster) throws XmppException {
        Logger.debug(String.format("XMPP connection - vcard retrieve: %s", jid));
        XmppVCard vCard = client.getVCard(jid);

        // The vCard is delivered through onVCardRetrieved; the vCard returned by the client may
        // be null.
        broadcaster.onVCardRetrieved(getAccount(), jid, vCard);
    }
}
