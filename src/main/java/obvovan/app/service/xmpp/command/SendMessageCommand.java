/*
 * Queued command that sends one message through the client and then echoes it to the broadcaster.
 * It runs at priority 0, so outgoing messages leave the queue before default-priority work such as
 * roster or contact changes.
 */
package obvovan.app.service.xmpp.command;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

public class SendMessageCommand extends XmppCommand
{
    private XmppMessage message;

    public SendMessageCommand(XmppAccount account, XmppMessage message)
    {
        // Priority 0 ties with presence commands; ties keep creation order.
        super(account, 0);

        this.message = message;
    }

    @Override
    public void execute(XmppClient client, XmppEventBroadcaster broadcaster) throws XmppException
    {
        Logger.debug(String.format("XMPP connection - sending message: %s", message));
        client.sendMessage(message);
        // The sent message is echoed through onMessageSent, and only after sendMessage
        // succeeds.
        broadcaster.onMessageSent(getAccount(), message);
    }

}
