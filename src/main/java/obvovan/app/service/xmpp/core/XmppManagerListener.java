/*
 * Receives account handler events and turns each one into writes to the manager's database,
 * updates to its per-account state maps, and calls on its registered XmppEventAdapter listeners.
 * Roster, contact-added and avatar events request vCards through the account's handler, and
 * retrieved vCards are saved to both stores before listeners get them. Connection callbacks change
 * connectionStates and accountStatuses under manager.lock and call notifyStateChanged after
 * releasing it. Disconnects and errors also reset the stored account. Incoming messages are stored
 * and shown as notifications while the same lock is held.
 */
package obvovan.app.service.xmpp.core;

import com.voipswitch.data.MessageStore;
import com.voipswitch.util.Logger;

import obvovan.app.ActiveSession;
import obvovan.app.VippieApplication;
import obvovan.app.messages.ChatMessage;
import obvovan.app.service.contacts.XmppEventAdapter;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.contacts.db.AccountStore;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.AvatarInfo;
import obvovan.app.service.xmpp.RosterRetrieveListener;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.util.ActivationFeedback;

import java.util.Calendar;
import java.util.Date;

/**
 * Listener that manages all the events from the account handlers
 */
class XmppManagerListener extends RosterRetrieveListener {
	
	/**
	 * Holds the database, listeners, state maps, lock and handler lookup that every callback here
	 * reads or writes.
	 */
	final XmppAccountManager manager;

	XmppManagerListener(XmppAccountManager manager) {
		this.manager = manager;
	}

	
	@Override
	public void onRosterRetrieved( XmppAccount acct, XmppRoster roster) {
		Logger.info(String.format(
				"XMPP manager - roster retrieved, size: %d", roster.size()));
		
		//only save it to our account store
		AccountStore.saveRoster(manager.database, acct, roster);
		
		
		//notify the listeners about the new roster
		for(XmppEventAdapter listener  : manager.listeners)
			listener.onRosterRetrieved(acct, roster);

		// Runs after the roster is saved and listeners are told; each contact whose avatar is out
		// of date costs one vCard request.
		syncAvatars(acct, roster);
	}

	/**
	 * Schedules update of all unsynchronized contact's avatars.
	 */
	private void syncAvatars(XmppAccount acct, final XmppRoster roster) {
		Logger.debug("Synchronizing avatars for account id:  " + acct.getId());
		for (int pos = 0; pos < roster.size(); pos++) {
			XmppContact contact = roster.get(pos);
			final String jid = contact.getJid();

			// schedule vCard sync
			if (AccountStore.isAvatarUpToDate(manager.database, acct, jid)) {
				Logger.debug(jid + " avatar is up-to-date");
			} else {
				Logger.debug("Synchronizing avatar for: " + jid);
				// The handler is found by account id, the same key every callback here uses to
				// reach the account's connection.
				AccountHandler handler = manager.findHandlerById(acct.getId());
				requestVCard(handler, jid);
			}
		}
	}

	private void requestVCard(AccountHandler handler, final String jid) {
		// A failed request is only logged, so one bad jid does not stop the loop in syncAvatars
		// over the rest of the roster.
		try {
			handler.retrieveVCard(jid);
		} catch (XmppException ex) {
			Logger.warn(String.format("Error while scheduling vCard retrieve: %s", jid));
		}
	}

	@Override
	public void onContactAdded( XmppAccount account, XmppContact contact) {
		
		Logger.info(String.format("XMPP manager - contact added: %s", contact));
		// The contact is stored before its vCard is requested and before listeners hear of it.
		AccountStore.addContact(manager.database, account, contact);
		
		//fetch his vcard
		AccountHandler handler = manager.findHandlerById(account.getId());
		// With no handler for the account id, the contact is still saved and announced; only its
		// vCard is not fetched.
		if(handler != null){
			requestVCard(handler, contact.getUser().getJid());
		}
		
		
		// Listeners receive only the account, not the added contact.
		for (XmppEventAdapter listener : manager.listeners)
			listener.onContactAdded(account);
	}

	@Override
	public void onContactUpdated( XmppAccount account,  XmppContact contact) {
		// Updates are only logged; nothing is stored and no listener is called.
		Logger.info(String.format("XMPP manager - contact updated: %s", contact));
	}

	@Override
	public void onContactDeleted( XmppAccount account,  String jid) {
		Logger.info(String.format("XMPP manager - contact deleted: %s", jid));
		// A result above zero counts as a successful delete, and only then are listeners told; a
		// jid not found gives an error log and no event.
		if (AccountStore.deleteContact(manager.database, account, jid) > 0) {
			for (XmppEventAdapter listener : manager.listeners)
				listener.onContactDeleted(account, jid);
		} else {
			Logger.error("Failed to delete " + jid + " from account: " + account);
		}
	}
	
	

	@Override
	public void onPresenceChanged( XmppAccount account,
			AccountPresence presence) {
		
		Logger.info(String.format("XMPP manager - presence changed: %s", presence));
		
		// The new presence is stored before listeners see it.
		AccountStore.updatePresence(manager.database, account, presence);
		for (XmppEventAdapter listener : manager.listeners)
			listener.onPresenceChanged(account, presence);
	}

	@Override
	public void onPresenceSent( XmppAccount account, int presence, String statusText) {
		// The sent presence and status text are saved through saveAccountError and then copied
		// onto the account object, so listeners that read the account see the new values.
		AccountDatabase.saveAccountError(manager.database, account, presence, statusText);
		account.setPresence(presence);
		account.setPresenceText(statusText);
		
		for (XmppEventAdapter listener : manager.listeners)
			listener.onPresenceSent(account, presence, statusText);
	}

	@Override
	public void onMessageReceived( XmppAccount account, XmppMessage message) {
		Logger.info(String.format("XMPP manager - message received: %s", message));
		// Message handling holds manager.lock, the lock the connection callbacks take for the
		// state maps, so the two never run at the same time.
		synchronized (manager.lock) {
			handleMessage(account, message);
		}
	}

	/**
	 * Stores a received message and shows it to the user.
	 */
	private void handleMessage(XmppAccount account, XmppMessage message) {
		
		MessageStore messageStore = VippieApplication.getMessageStore();
		
		// One timestamp taken on receipt is used for both the stored message and the notification,
		// so the two agree.
		Date now = Calendar.getInstance().getTime();
		
		// store the message in the local database
		messageStore.addMessage(ChatMessage.create(1, message.getFrom(),
				message.getBody(), now));

		// The contact passed to the notification is looked up by sender in ActiveSession's
		// database, not in manager.database.
		ActivationFeedback.showMessageNotification(VippieApplication.getContext(),
	    		AccountStore.findContact(ActiveSession.getDatabase(), message.getFrom()), message, now);
	}

	@Override
	public void onConnecting( XmppAccount account) {
		// State and status change together under the lock, so readers of both maps see a matching
		// pair; this also drops any error status left from an earlier failure.
		synchronized (manager.lock) {
			manager.connectionStates.put(account, ConnectionState.CONNECTING);
			manager.accountStatuses.remove(account);
		}

		// Listeners are notified after the lock is released, with a null error.
		manager.notifyStateChanged(account, ConnectionState.CONNECTING, null);
	}

	@Override
	public void onConnected( XmppAccount account) {
		synchronized (manager.lock) {
			manager.connectionStates.put(account, ConnectionState.CONNECTED);
			manager.accountStatuses.remove(account);
		}

		manager.notifyStateChanged(account, ConnectionState.CONNECTED, null);
	}

	@Override
	public void onDisconnected( XmppAccount account) {
		synchronized (manager.lock) {
			manager.connectionStates.put(account, ConnectionState.DISCONNECTED);
			manager.accountStatuses.remove(account);
		}
		
		// The stored account is reset after the state map is updated and before listeners are
		// notified.
		clearAccountState(account);
		
		manager.notifyStateChanged(account, ConnectionState.DISCONNECTED, null);
	}

	@Override
	public void onConnectionError( XmppAccount account,
			XmppError error) {
		Logger.error(String.format("XMPP manager - on connection error: %s", error));

		synchronized (manager.lock) {
			manager.connectionStates.put(account,
					ConnectionState.CONNECTION_ERROR);
			// This is the only state that keeps a status entry; the next connecting, connected or
			// disconnected event removes it.
			manager.accountStatuses.put(account, error);
		}

		clearAccountState(account);

		manager.notifyStateChanged(account, ConnectionState.CONNECTION_ERROR,
				error);
	}

	private void clearAccountState(XmppAccount account) {
		AccountStore.resetAccount(manager.database, account);
	}

	@Override
	public void onSubscriptionRequest( XmppAccount account,  String contact) {
		Logger.info(String.format("XMPP manager - on subscription request: %s",
				contact));

		// The subscription is accepted without any check. The account's current presence and
		// status message are then sent again. Each step logs its own failure, so the second step
		// still runs when the first one fails.
		AccountHandler handler = manager.findHandlerById(account.getId());
		try {
			handler.acceptSubscription(contact);
		} catch (XmppException ex) {
			Logger.logException(ex);
		}

		try {
			handler.sendPresence(account.getPresence(), account.getStatusMessage());
		} catch (XmppException ex) {
			Logger.logException(ex);
		}
	}

	@Override
	public void onVCardRetrieved( XmppAccount account, String jid,
			XmppVCard vcard) {
		
		Logger.info(String.format(
				"XMPP manager - vCard retrieved for jid: %s - %s", jid, vcard));

		// The vCard is written to both the account store and the account database before listeners
		// receive it.
		AccountStore.saveVCard(manager.database, account, jid, vcard);
		AccountDatabase.updateAccountVCard(manager.database, account, jid, vcard);
		
		for (XmppEventAdapter listener : manager.listeners)
			listener.onVCardRetrieved(account, vcard);
	}

	@Override
	public void onAvatarInfo( XmppAccount account,
			AvatarInfo avatar) {
		Logger.info(String.format("XMPP manager - onAvatarInfo: %s", avatar));
		final String jid = avatar.getJid();
		// A vCard is requested only when isAvatarChanged reports a change for this jid and hash;
		// otherwise the avatar notice is only logged.
		if (AccountStore.isAvatarChanged(manager.database, account, jid, avatar.getHash())) {
			Logger.info("Scheduling vCard/avatar retrieve for: " + jid);
			AccountHandler handler = manager.findHandlerById(account.getId());
			requestVCard(handler, jid);
		}
	}
}
