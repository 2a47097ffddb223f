/*
 * Deletes a conversation's message thread from the database on the owner's worker and logs how
 * many rows were removed. No listener is told, so any list refresh must come from another path.
 */
package obvovan.app.service.contacts;

import com.voipswitch.util.Logger;

import obvovan.app.ActiveSession;
import obvovan.app.service.contacts.db.MessageDao;

class ThreadDeleteLogTask implements Runnable {

  final ContactItemListener owner;
  final Conversation conversation;

  ThreadDeleteLogTask(ContactItemListener owner, Conversation conversation) {
    this.owner = owner;
    this.conversation = conversation;
  }

  @Override
  public void run() {
    final int count = MessageDao.deleteThread(ActiveSession.getContext(), conversation);
    Logger.debug(String.format("Deleting message thread for %s: %d items removed", conversation.getName(), count));
  }
}
