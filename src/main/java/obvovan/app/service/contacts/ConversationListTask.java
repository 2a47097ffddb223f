/*
 * Fetches the account list from the XMPP service on the worker thread and hands it to the
 * listener, or drops it when none is set.
 */
package obvovan.app.service.contacts;

import java.util.List;

class ConversationListTask implements Runnable {

	final ConversationManager owner;

	ConversationListTask(ConversationManager owner) {
		this.owner = owner;
	}

  @Override
  public void run() {
    deliverList(owner.xmpp.getAccounts());
  }

	private void deliverList(List list) {
    if(owner.listener != null) {
      owner.listener.onAccountsLoaded(list);
    }
  }
}
