/*
 * Receives history and presence events for the messages screen and posts UI updates to the
 * activity. A loaded history cursor is applied only when it belongs to the conversation on screen,
 * and presence changes update the title panel.
 */
package obvovan.app.settings.social;

import android.database.Cursor;

import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.HistoryListener;
import obvovan.app.service.xmpp.AccountPresence;

class MessagesCallback implements HistoryListener {


    final SocialHubMessagesActivity activity;

    MessagesCallback(SocialHubMessagesActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onHistoryLoaded(Conversation conversation, Cursor cursor) {

        // Histories of other conversations are dropped, so the list shows only the open
        // conversation's messages.
        if (activity.contact.equals(conversation)) {
            activity.runOnUiThread(new MessagesCursorUpdateTask(this, cursor));
        }
    }

    @Override
    public void onPresenceChanged(Conversation conversation, AccountPresence presence) {

        // Presence changes are not filtered by conversation; any change shows that presence in the
        // title panel.
        int position = AccountPresence.indexOf(presence.getValue());
        // The index from AccountPresence.indexOf is passed on unchanged to the task that shows it.
        activity.runOnUiThread(new ShowPositionTask(this, position));
    }
}
