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
    public void onError(XmppAccount account, int presence, String statusText) {
        if(owner.listener != null) {
            owner.listener.onError(account, presence, statusText);
        }
    }

    @Override
    public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
        if(owner.listener != null) {
            owner.listener.onPresenceChanged(account, presence);
        }
    }

    /**
     * Typing and composing events are deliberately dropped here; ConversationListener has no
     * method for them.
     */
    @Override
    public void onTyping(XmppAccount account, XmppRoster roster) {
        //do nothing
    }

    @Override
    public void onComposing(XmppAccount account, String jid) {
        //do nothing
    }

    @Override
    public void onMessageReceived(XmppAccount account, XmppVCard vcard) {
        if(owner.listener != null) {
            owner.listener.onMessageReceived(account, vcard);
        }
    }

    @Override
    public void onContactDetails(XmppAccount account, ConnectionState state, XmppError error) {
        if(owner.listener != null) {
            owner.listener.onContactDetails(account, state, error);
        }
    }

	/**
	 * A status change is reported as details-changed so the listener can ask for fresh state.
	 */
	@Override
	public void onContactStatusChanged(XmppAccount account) {
        if(owner.listener != null) {
            owner.listener.onContactDetailsChanged(account);
        }
	}

}
