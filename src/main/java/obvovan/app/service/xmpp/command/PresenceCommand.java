/*
 * Queued command that sets the presence type and status text on the client and, when that
 * succeeds, announces the change through the broadcaster. It runs at priority 0, so it leaves the
 * queue ahead of default-priority commands.
 */
package obvovan.app.service.xmpp.command;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

public class PresenceCommand  extends XmppCommand
{
    public int presenceType;
    public String statusText;

    public PresenceCommand(XmppAccount account, int presenceType, String statusText)
    {
        // The comparator sorts lower numbers first, so priority 0 overtakes queued commands at 1
        // or 2.
        super(account, 0);

        this.presenceType = presenceType;
        this.statusText = statusText;
    }

    @Override
    public void execute(XmppClient client, XmppEventBroadcaster broadcaster) throws XmppException
    {
        Logger.debug(String.format("XMPP connection - sending presence: %d status: %s", presenceType, statusText));
        client.setPresence(presenceType, statusText);
        // Reports the applied presence through the broadcaster's onPresenceSent callback. This
        // runs only if setPresence did not throw.
        broadcaster.onPresenceSent(getAccount(), presenceType, statusText);
    }

    @Override
    public String toString()
    {
        return String.format("Presence: %d Status: %s", presenceType,  statusText);
    }
}
