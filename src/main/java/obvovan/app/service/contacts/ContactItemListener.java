package obvovan.app.service.contacts;

import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.service.xmpp.XmppAccountService;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * The social hub's contact provider: queries the stored contacts on its background thread, with
 * the current search filter, and hands the cursors to the callback.
 */
public class ContactItemListener extends BackgroundWorker {

	String filter = "";
	CursorCallback cursorCallback;
	XmppAccountService conversationHandler = VippieApplication.getXmppService();
	private XmppEventAdapter xmppListener = new PresenceRefreshListener(this);

	public ContactItemListener(CursorCallback cursorCallback) {
		this.cursorCallback = cursorCallback;
		conversationHandler.addAccountEventListener(xmppListener);
	}

	/**
	 * Queries the whole list again with the current filter.
	 */
	public void refresh() {
		execute(new ConversationCursorTask(this, cursorCallback));
	}

	public void filter(String query) {
		Logger.debug("SocialHubProvider: filter(" + query + ")");
		filter = query;
		execute(new ConversationCursorLoader(this, query));
	}

	public void clearFilter() {
		filter = "";
		refresh();
	}

	/**
	 * An account the manager holds no state for yet (just added, or the manager stopped) is
	 * reported as DISCONNECTED.
	 */
	public ConnectionState getConnectionState(long accountId) {
		ConnectionState state = conversationHandler.getConnectionStateById(accountId);
		return state == null ? ConnectionState.DISCONNECTED : state;
	}

	@Override
	public void shutdown() {
		// Unregistered first, so no event queues a task on the stopped executor.
		conversationHandler.removeAccountEventListener(xmppListener);
		super.shutdown();
	}
}
