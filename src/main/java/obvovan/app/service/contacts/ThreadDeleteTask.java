package obvovan.app.service.contacts;

/**
 * Asks the XMPP service to remove the conversation's contact from its account's roster.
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
    owner.xmpp.removeContact(conversation);
  }
}
