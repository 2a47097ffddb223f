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

    public void onError(XmppAccount contact, int errorCode, String errorText) {}

    public void onTyping(XmppAccount contact, XmppRoster contactReason) {}

    public void onComposing(XmppAccount contact, String contactName) {}

    public void onMessageReceived(XmppAccount xmppAccount, XmppVCard xmppVCard) {}

    public void onContactStatusChanged(XmppAccount contact) {}

    public void onContactDetails(XmppAccount contact, ConnectionState state, XmppError error) {}

    public void onMessageChanged(Message message) {}

	public void onPresenceChanged(XmppAccount contact, AccountPresence acountPresence) {}

}
