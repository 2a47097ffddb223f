package obvovan.app.service.contacts;

/**
 * Passes the conversation to the owner's handler on whatever thread runs this task.
 */
class ThreadDeleteTask implements Runnable {

  final ContactItemListener owner;
  final Conversation conversation;

  ThreadDeleteTask(ContactItemListener owner, Conversation conversation) {
    this.owner = owner;
    this.conversation = conversation;
  }

  @Override
  public void run() {
    owner.conversationHandler.requestContact(conversation);
  }
}
