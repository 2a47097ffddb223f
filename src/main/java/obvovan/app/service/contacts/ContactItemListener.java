package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;
import com.voipswitch.messages.MessageStoreListener;
import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppAccountService;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * The social hub's contact provider: queries the stored contacts on its background thread, with
 * the current search filter, and hands the cursors to the callback. The list is queried again on
 * XMPP events, on message store changes and on account connection state changes.
 */
public class ContactItemListener extends BackgroundWorker {

	/**
	 * Empty means no filter; clearFilter sets it back to this value.
	 */
	String filter = "";
	CursorCallback cursorCallback;
	/**
	 * Read once, when this object is created.
	 */
	XmppAccountService xmpp = VippieApplication.getXmppService();
	/**
	 * Field initializers run before the constructor, so both listeners exist by the time they are
	 * added.
	 */
	private XmppEventAdapter xmppListener = new PresenceRefreshListener(this);
	private XmppEventAdapter stateListener = new XmppEventAdapter() {
		@Override
		public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {
			refresh();
		}
	};
	private MessageStoreListener messageListener = new MessageStoreListener() {
		@Override
		public void onCountChanged(int messageCount) {
			refresh();
		}

		@Override
		public void onMessageChanged(Message message) {
			refresh();
		}
	};

	public ContactItemListener(CursorCallback cursorCallback) {
		this.cursorCallback = cursorCallback;
		// Everything added here is removed again in shutdown, which must be called to detach this
		// object from the service and the store.
		xmpp.addAccountEventListener(xmppListener);
		xmpp.addAccountEventListener(stateListener);
		VippieApplication.getMessageStore().addListener(messageListener);
	}

	/**
	 * Queries the whole list again with the current filter.
	 */
	public void refresh() {
		execute(new ConversationCursorTask(this, cursorCallback));
	}

	public void filter(String query) {
		Logger.debug("SocialHubProvider: filter(" + query + ")");
		// Stored before the filter task is queued.
		filter = query;
		execute(new ConversationCursorLoader(this, query));
	}

	/**
	 * Removes the conversation's contact from its account's roster and deletes its message
	 * thread, then queries the list again.
	 */
	public void removeContact(Conversation conversation) {
		// Queued in this order: the two deletions, then the refresh.
		execute(new ThreadDeleteTask(this, conversation));
		execute(new ThreadDeleteLogTask(this, conversation));
		refresh();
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
		ConnectionState state = xmpp.getConnectionStateById(accountId);
		return state == null ? ConnectionState.DISCONNECTED : state;
	}

	@Override
	public void shutdown() {
		// Unregistered first, so no event queues a task on the stopped executor.
		xmpp.removeAccountEventListener(xmppListener);
		xmpp.removeAccountEventListener(stateListener);
		VippieApplication.getMessageStore().removeListener(messageListener);
		super.shutdown();
	}
}
