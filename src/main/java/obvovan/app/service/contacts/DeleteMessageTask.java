/*
 * Deletes one message on the history service's worker. Only if at least one row was removed does
 * it queue a history reload, so the listener gets a fresh cursor.
 */
package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;
import com.voipswitch.util.Logger;

import obvovan.app.ActiveSession;
import obvovan.app.service.contacts.db.MessageDao;

class DeleteMessageTask implements Runnable {

    final MessageHistoryService owner;
    final Message message;

    DeleteMessageTask(MessageHistoryService owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        Logger.debug("Deleting message: " + message);
        final int count = MessageDao.deleteMessage(ActiveSession.getContext(), message);
        if (count > 0) {
            // The reload goes onto the same single thread behind this task, so it starts only
            // after this run returns.
            owner.execute(new LoadHistoryTask(owner));
        }
    }
}
