/*
 * Turns every XMPP event it overrides into a full requery of the hub list on the owner's worker,
 * delivered through onCursorLoaded. These events are presence sent or changed, roster retrieved,
 * contact added or deleted, vCard retrieved and call event. Connection state changes are not
 * overridden and cause no requery.
 */
package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;
import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;

class PresenceRefreshListener extends XmppEventAdapter {

	final ContactItemListener owner;

	PresenceRefreshListener(ContactItemListener owner) {
		this.owner = owner;
	}

	@Override
    public void onPresenceSent(XmppAccount account, int presence, String statusText) {
        // The callback is taken now, so the cursor goes to whichever callback was set when the
        // event arrived, even if it changes before the task runs.
        owner.execute(new ConversationCursorTask(owner, owner.cursorCallback));
    }

    @Override
    public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
		Logger.debug("SocialHubProvider: onPresenceChanged()");
        owner.execute(new ConversationCursorTask(owner, owner.cursorCallback));
    }

    @Override
    public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {
        owner.execute(new ConversationCursorTask(owner, owner.cursorCallback));
    }

    @Override
    public void onContactDeleted(XmppAccount account, String jid) {
        owner.execute(new ConversationCursorTask(owner, owner.cursorCallback));
    }

    @Override
    public void onVCardRetrieved(XmppAccount account, XmppVCard vcard) {
        owner.execute(new ConversationCursorTask(owner, owner.cursorCallback));
    }

	@Override
	public void onContactAdded(XmppAccount account) {
        owner.execute(new ConversationCursorTask(owner, owner.cursorCallback));
	}

	@Override
	public void onCallEvent(Message call) {
        owner.execute(new ConversationCursorTask(owner, owner.cursorCallback));
	}

}
