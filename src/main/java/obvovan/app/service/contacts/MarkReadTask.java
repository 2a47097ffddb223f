/*
 * Marks one conversation as read through MessageDao on the history worker; the conversation is
 * fixed when queued, so later switches do not redirect it.
 */
package obvovan.app.service.contacts;

import obvovan.app.ActiveSession;
import obvovan.app.service.contacts.db.MessageDao;

class MarkReadTask implements Runnable {

    final MessageHistoryService owner;
    final Conversation conversation;

    MarkReadTask(MessageHistoryService owner, Conversation conversation) {
        this.owner = owner;
        this.conversation = conversation;
    }

    @Override
    public void run() {
        MessageDao.markRead(ActiveSession.getContext(), conversation);
    }
}
