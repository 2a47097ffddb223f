/*
 * Relays XMPP events to MessageHistoryService. Call events queue a history reload, and presence
 * changes go to the history listener directly, off the worker, when they match the open
 * conversation.
 */
package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;

class PresenceChangeListener extends XmppEventAdapter {

    final MessageHistoryService owner;

    PresenceChangeListener(MessageHistoryService owner) {
        this.owner = owner;
    }

    @Override
    public void onCallEvent(Message call) {
        owner.execute(new LoadHistoryTask(owner));
    }

    @Override
    public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
        // A presence is dropped unless the conversation's name equals its jid and both a
        // conversation and a listener are set.
        if (owner.conversation != null && owner.conversation.getName().equals(presence.getJid())
                && owner.listener != null) {
            owner.listener.onPresenceChanged(owner.conversation, presence);
        }
    }
}
