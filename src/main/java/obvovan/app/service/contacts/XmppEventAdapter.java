/*
 * Empty base for XMPP event listeners. Each method does nothing, so a subclass overrides only the
 * events it needs and is registered with the XMPP service through addAccountEventListener.
 * Subclasses here forward events, queue history reloads or requery the hub list.
 */
package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.core.ConnectionState;

public class XmppEventAdapter {

    public void onPresenceSent(XmppAccount account, int presence, String statusText) {}

    public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {}

    public void onContactDeleted(XmppAccount account, String jid) {}

    public void onVCardRetrieved(XmppAccount account, XmppVCard vcard) {}

    public void onContactAdded(XmppAccount account) {}

    public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {}

    /**
     * The history and hub listeners use a call event only as a trigger and never read the message
     * it carries.
     */
    public void onCallEvent(Message call) {}

	public void onPresenceChanged(XmppAccount account, AccountPresence presence) {}

}
