package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * Relays XMPP service events to the manager's listener, read fresh on every event.
 */
class ConversationEventForwarder extends XmppEventAdapter {

	final ConversationManager owner;

	ConversationEventForwarder(ConversationManager owner) {
		this.owner = owner;
	}

    @Override
    public void onError(XmppAccount contact, int errorCode, String errorText) {
        if(owner.listener != null) {
            owner.listener.onError(contact, errorCode, errorText);
        }
    }

    @Override
    public void onPresenceChanged(XmppAccount contact, AccountPresence acountPresence) {
        if(owner.listener != null) {
            owner.listener.onPresenceChanged(contact, acountPresence);
        }
    }

    /**
     * Typing and composing events are deliberately dropped here; ConversationListener has no
     * method for them.
     */
    @Override
    public void onTyping(XmppAccount contact, XmppRoster contactReason) {
        //do nothing
    }

    @Override
    public void onComposing(XmppAccount contact, String contactName) {
        //do nothing
    }

    @Override
    public void onMessageReceived(XmppAccount xmppAccount, XmppVCard xmppVCard) {
        if(owner.listener != null) {
            owner.listener.onMessageReceived(xmppAccount, xmppVCard);
        }
    }

    @Override
    public void onContactDetails(XmppAccount contact, ConnectionState state, XmppError error) {
        if(owner.listener != null) {
            owner.listener.onContactDetails(contact, state, error);
        }
    }

	/**
	 * A status change is reported as details-changed so the listener can ask for fresh state.
	 */
	@Override
	public void onContactStatusChanged(XmppAccount contact) {
        if(owner.listener != null) {
            owner.listener.onContactDetailsChanged(contact);
        }
	}

}
