/*
 * Passes XMPP service events straight on to ConversationManager's listener, skipping the worker
 * queue, so they arrive on whatever thread the service calls them. The manager registers this
 * forwarder in its constructor and removes it in shutdown. Each method checks the listener at the
 * moment of the event and drops the event when none is set. Call events are not overridden and
 * fall through to the adapter's empty body.
 */
package obvovan.app.service.contacts;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.core.ConnectionState;

class ConversationEventForwarder extends XmppEventAdapter {

	final ConversationManager owner;

	ConversationEventForwarder(ConversationManager owner) {
		this.owner = owner;
	}

    @Override
    public void onPresenceSent(XmppAccount account, int presence, String statusText) {
        if(owner.listener != null) {
            owner.listener.onPresenceSent(account, presence, statusText);
        }
    }

    @Override
    public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
        if(owner.listener != null) {
            owner.listener.onPresenceChanged(account, presence);
        }
    }

    /**
     * Roster and contact-deleted events are deliberately dropped here; ConversationListener has no
     * method for them.
     */
    @Override
    public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {
        //do nothing
    }

    @Override
    public void onContactDeleted(XmppAccount account, String jid) {
        //do nothing
    }

    @Override
    public void onVCardRetrieved(XmppAccount account, XmppVCard vcard) {
        if(owner.listener != null) {
            owner.listener.onVCardRetrieved(account, vcard);
        }
    }

    @Override
    public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {
        if(owner.listener != null) {
            // ContactDetailsTask calls this same listener method with polled values, so the
            // listener cannot tell a pushed state change from one it asked for.
            owner.listener.onConnectionStateChanged(account, state, error);
        }
    }

	/**
	 * An added contact is reported as details-changed so the listener can ask for fresh state.
	 */
	@Override
	public void onContactAdded(XmppAccount account) {
        if(owner.listener != null) {
            owner.listener.onContactDetailsChanged(account);
        }
	}

}
