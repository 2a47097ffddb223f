/*
 * Fans out every RosterStore callback to all registered RosterStore listeners, so one object can
 * be handed to account handlers as their single event sink. Each method walks the listener set and
 * calls the same method with the same arguments, without filtering or catching exceptions. An
 * exception from one listener stops delivery of that event to the listeners after it. Because the
 * set is copy-on-write, listeners may be added or removed during delivery; a running loop keeps
 * the snapshot it started with.
 */
package obvovan.app.service.xmpp.core;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.AvatarInfo;
import obvovan.app.service.xmpp.RosterStore;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class forward all events to it's listeners.
 */
public class XmppEventBroadcaster implements RosterStore {
	
	/**
	 * Being a set, it registers a listener added twice only once. Copy-on-write makes each add or
	 * remove copy the whole backing array while iteration needs no lock.
	 */
	private final Set listeners = new CopyOnWriteArraySet();
	
	
	/**
	 * Iteration follows insertion order, so a listener added earlier, such as the manager's relay
	 * registered in initialize, receives each event before listeners added afterwards.
	 */
	public void addListener(RosterStore listener) {
		listeners.add(listener);
	}
	
	public void removeListener(RosterStore listener) {
		// Removing a listener that was never added changes nothing.
		listeners.remove(listener);
	}
	
	@Override
	public void onConnected(final XmppAccount account) {
		 // The snapshot is taken here, so a listener added by a callback is not called for this
		 // same event.
		 final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onConnected(account);
		 }
	}
	
	@Override
	public void onConnectionError(XmppAccount account, XmppError error) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onConnectionError(account, error);
		 }
	}
	
	@Override
	public void onDisconnected(XmppAccount account) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onDisconnected(account);
		 }
	}
	
	@Override
	public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onRosterRetrieved(account, roster);
		 }
	}
	
	@Override
	public void onMessageReceived(XmppAccount account, XmppMessage message) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onMessageReceived(account, message);
		 }
	}
	
	@Override
	public void onMessageSent(XmppAccount account, XmppMessage message) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onMessageSent(account, message);
		 }
	}
	
	@Override
	public void onPresenceChanged(XmppAccount account, AccountPresence info) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onPresenceChanged(account, info);
		 }
	}
	
	@Override
	public void onPresenceSent(XmppAccount account, int presence, String statusText) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onPresenceSent(account, presence, statusText);
		 }
	}
	
	@Override
	public void onContactAdded(XmppAccount account, XmppContact contact) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onContactAdded(account, contact);
		 }
	}
	
	@Override
	public void onContactDeleted(XmppAccount account, String jid) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onContactDeleted(account, jid);
		 }
	}
	
	@Override
	public void onContactUpdated(XmppAccount account, XmppContact contact) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onContactUpdated(account, contact);
		 }
	}
	
	@Override
	public void onSubscriptionRequest(XmppAccount account, String jid) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onSubscriptionRequest(account, jid);
		 }
	}
	
	@Override
	public void onVCardRetrieved(XmppAccount account, String jid, XmppVCard vcard) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onVCardRetrieved(account, jid, vcard);
		 }
	}
	
	@Override
	public void onAvatarInfo(XmppAccount account, AvatarInfo info) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAvatarInfo(account, info);
		 }
	}
	
	@Override
	public void onAvatarChanged(XmppAccount account, AvatarInfo info, byte[] avatar) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAvatarChanged(account, info, avatar);
		 }
	}

	@Override
	public void updateRoster(XmppAccount account, XmppRoster roster) {
		final Iterator it = listeners.iterator();
		while (it.hasNext()) {
			RosterStore listener = (RosterStore)it.next();
			listener.updateRoster(account, roster);
		}
	}

	@Override
	public void onConnecting(XmppAccount account) {
		final Iterator it = listeners.iterator();
		while (it.hasNext()) {
			RosterStore listener = (RosterStore)it.next();
			 listener.onConnecting(account);
		 }
	}
}
