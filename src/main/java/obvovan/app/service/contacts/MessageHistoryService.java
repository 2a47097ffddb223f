/*
 * Drives the chat view's data on one worker thread. switchConversation stores the conversation,
 * then queues a mark-read and a history load. The load delivers a cursor to the HistoryListener
 * and queues another mark-read. Message store changes, successful deletions and call events each
 * queue a fresh load, and presence for the open conversation reaches the listener through
 * PresenceChangeListener. Both listeners are registered in the constructor and removed in
 * shutdown.
 */
package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;
import com.voipswitch.messages.MessageStore;
import com.voipswitch.messages.MessageStoreListener;

import obvovan.app.VippieApplication;
import obvovan.app.service.xmpp.XmppAccountService;

/**
 * Loads the chat history of the current conversation.
 * Manages presence changes, new messages and mark conversation as read.
 */
public class MessageHistoryService extends BackgroundWorker {

	static final String TAG = MessageHistoryService.class.getSimpleName();

    HistoryListener listener;
    /**
     * Package-visible so tasks and listeners read the latest value when they run; null means no
     * conversation is open.
     */
    Conversation conversation;

    private MessageStoreListener changeListener = new MessageChangeListener(this);
    private XmppAccountService xmpp = VippieApplication.getXmppService();
    private MessageStore messageStore;
    private XmppEventAdapter xmppListener = new PresenceChangeListener(this);

	public MessageHistoryService() {
        xmpp.addAccountEventListener(xmppListener);
        messageStore = VippieApplication.getMessageStore();
        messageStore.addListener(changeListener);
	}

	public void setListener(HistoryListener listener) {
		this.listener = listener;
	}

	/**
	 * The conversation is stored before the tasks are queued because LoadHistoryTask reads it from
	 * the field rather than taking it as an argument.
	 */
	public void switchConversation(Conversation conversation) {
		setConversation(conversation);
        markConversationRead(conversation);
        requestHistory();
	}

    private void requestHistory() {
        execute(new LoadHistoryTask(this));
    }

	private void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	private void clearConversation() {
		setConversation(null);
	}
    
	final void markConversationRead(Conversation conversation) {
        execute(new MarkReadTask(this, conversation));
	}

	/**
	 * This and isRegistered ask the XMPP service synchronously on the caller's thread.
	 */
	public boolean hasMessage(long messageId) {
		return xmpp.hasMessage(messageId);
	}

	public boolean isRegistered(long accountId) {
		return xmpp.isConnected(accountId);
	}

	public void deleteMessage(Message message) {
        execute(new DeleteMessageTask(this, message));
	}

	@Override
	public void shutdown() {
        super.shutdown();
		clearConversation();
        messageStore.removeListener(changeListener);
		if (xmpp != null) {
			xmpp.removeAccountEventListener(xmppListener);
			xmpp = null;
		}
	}
}
