/*
 * Queued command at the default priority of 1 that fetches the roster from the client, stores it
 * for the account, then broadcasts it.
 */
package obvovan.app.service.xmpp.command;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.RosterStore;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

public class RosterRetrieveCommand extends XmppCommand
{
    private RosterStore listener;
	
    public RosterRetrieveCommand(XmppAccount account, RosterStore listener)
    {
        super(account);

        this.listener = listener;
    }

	@Override
	public void execute(XmppClient client, XmppEventBroadcaster broadcaster) throws XmppException 
	{
        Logger.debug("XMPP connection - roster retrieve");
        XmppRoster roster = client.getRoster();
        // The store is updated before the broadcast, and neither step runs if getRoster throws.
        listener.updateRoster(getAccount(), roster);
        broadcaster.onRosterRetrieved(getAccount(), roster);
	}
}
