/*
 * Coordinates account and contact work for the conversation list. Each controller request becomes
 * a task on the single worker thread inherited from BackgroundWorker, so requests run one at a
 * time in arrival order. The tasks call the XMPP service and report through the listener field.
 * Separately, a ConversationEventForwarder registered at construction relays live XMPP events to
 * the same listener, and the package-visible fields let the tasks read listener and xmpp directly.
 */
package obvovan.app.service.contacts;

import obvovan.app.ActiveSession;
import obvovan.app.VippieApplication;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppAccountService;
import obvovan.app.service.xmpp.XmppContact;

import java.util.List;

public class ConversationManager extends BackgroundWorker implements ConversationController {

	static final String TAG = ConversationManager.class.getSimpleName();

    /**
     * Tasks read this when they run, not when they are queued; null means their results are
     * dropped.
     */
    ConversationListener listener;
	private XmppEventAdapter xmppListener = new ConversationEventForwarder(this);
	/**
	 * Field initializers run before the constructor body, so xmpp is already set when the
	 * forwarder is registered.
	 */
	XmppAccountService xmpp = VippieApplication.getXmppService();

	public ConversationManager() {
		xmpp.addAccountEventListener(xmppListener);
	}

	@Override
	public void setListener(ConversationListener listener) {
		this.listener = listener;
	}

	@Override
	public int getUnreadCount() {
		// Reads the database synchronously on the caller's thread instead of going through the
		// worker.
		return AccountDatabase.getUnreadCount(ActiveSession.getContext());
	}

	@Override
	public void loadAccounts() {
        execute(new ConversationListTask(this));
	}

	/**
	 * Runs on the caller's thread, unlike loadAccounts, which delivers the same list through
	 * the listener from the worker thread.
	 */
	public List getConversations() {
		return xmpp.getAccounts();
	}

	@Override
	public void onContactDetailsChanged(XmppAccount account) {
        execute(new ContactDetailsTask(this, account));
	}

	@Override
	public void onAccountAdded(XmppAccount account) {
        execute(new ContactAddedTask(this, account));
	}

	@Override
	public void onAccountRemoved(XmppAccount account) {
        execute(new ContactRemovedTask(this, account));
	}

	@Override
	public void onAccountUpdated(XmppAccount account) {
        execute(new ContactUpdatedTask(this, account));
	}

	@Override
	public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
        execute(new SetPresenceTask(this, presence, account));
	}

	@Override
	public void onContactChanged(XmppAccount account, XmppContact contact) {
        execute(new SetContactTask(this, account, contact));
	}

	/**
	 * Asks for the account's connection state and last error, reported through onConnectionStateChanged.
	 */
	@Override
	public void registerAccount(XmppAccount account) {
		onContactDetailsChanged(account);
	}

	/**
	 * A signed-in profile is added like an account saved in the edit dialog.
	 */
	@Override
	public void onProfileLoaded(XmppAccount account) {
		onAccountAdded(account);
	}

	@Override
	public void shutdown() {
		// The executor is stopped first, with up to five seconds of waiting, so tasks still queued
		// can use xmpp before it is unregistered and cleared below.
		super.shutdown();
		if (xmpp != null) {
			xmpp.removeAccountEventListener(xmppListener);
			xmpp = null;
		}
	}

}
