/*
 * Queries the current conversation's messages, hands the cursor to the history listener, and then
 * queues a mark-read for that conversation.
 */
package obvovan.app.service.contacts;

import android.database.Cursor;

import com.voipswitch.util.Logger;

import obvovan.app.ActiveSession;
import obvovan.app.service.contacts.db.MessageDao;

class LoadHistoryTask implements Runnable {

    final MessageHistoryService owner;

    LoadHistoryTask(MessageHistoryService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // owner.conversation is read when the task runs, so a load queued before a
        // switchConversation call fetches the newer conversation.
        if (owner.conversation != null) {
            Logger.debug(String.format(
                    "Requesting conversation for %s", owner.conversation));
            final Cursor cursor = MessageDao.queryMessages(ActiveSession.getContext(), owner.conversation);
            deliverHistory(owner.conversation, cursor);
            owner.markConversationRead(owner.conversation);
        }
    }

    private void deliverHistory(Conversation conversation, Cursor cursor) {
        if (owner.listener != null) {
            owner.listener.onHistoryLoaded(conversation, cursor);
        } else {
            // When no listener takes the cursor it is closed here, since nothing else would
            // release it.
            cursor.close();
        }
    }
}
