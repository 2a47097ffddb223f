/*
 * Queued command that sends a subscription request for one JID at the default priority of 1. It
 * reports nothing to the broadcaster, and toString gives the loop's error log a readable name for
 * the command.
 */
package obvovan.app.service.xmpp.command;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

public class SubscriptionRequestCommand extends XmppCommand
{
    private String jid;
    public SubscriptionRequestCommand(XmppAccount account, String jid)
    {
        super(account);

        this.jid = jid;
    }

    @Override
    public void execute(XmppClient client, XmppEventBroadcaster broadcaster) throws XmppException
    {
        Logger.debug(String.format("XMPP connection - sending subsription request to: %s", jid));
        client.subscribe(jid);
    }

    @Override
    public String toString()
    {
        return String.format("Subscription request: %s", jid);
    }
}
