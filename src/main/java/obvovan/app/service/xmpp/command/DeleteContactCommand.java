/*
 * Queued command that asks the client to remove one contact when the command loop reaches it. Like
 * adding a contact, it keeps the default priority of 1 and reports no event, so failures show only
 * in the loop's log.
 */
package obvovan.app.service.xmpp.command;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

public class DeleteContactCommand extends XmppCommand
{
    private XmppContact contact;
    public DeleteContactCommand(XmppAccount account, XmppContact contact)
    {
        super(account);

        this.contact = contact;
    }

    @Override
    public void execute(XmppClient client, XmppEventBroadcaster broadcaster) throws XmppException
    {
        Logger.debug(String.format("XMPP connection - deleting contact %s", contact));
        client.deleteContact(contact);
    }

}
