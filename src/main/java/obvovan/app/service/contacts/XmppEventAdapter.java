package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * No-op defaults for every event, so subclasses override only the ones they need.
 */
public class XmppEventAdapter {

    public void onError(XmppAccount account, int presence, String statusText) {}

    public void onTyping(XmppAccount account, XmppRoster roster) {}

    public void onComposing(XmppAccount account, String jid) {}

    public void onMessageReceived(XmppAccount account, XmppVCard vcard) {}

    public void onContactStatusChanged(XmppAccount account) {}

    public void onContactDetails(XmppAccount account, ConnectionState state, XmppError error) {}

    public void onMessageChanged(Message message) {}

	public void onPresenceChanged(XmppAccount account, AccountPresence presence) {}

}
