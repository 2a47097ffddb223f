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
	 * Copy-on-write set, so each broadcast loop walks a snapshot: a listener may add or remove
	 * listeners during a callback without a ConcurrentModificationException, and it sees the
	 * change only on the next event.
	 */
	private final Set listeners = new CopyOnWriteArraySet();
	
	
	/**
	 * Adding a listener already present does nothing, because the set drops duplicates, so each
	 * listener gets each event once.
	 */
	public void addListener(RosterStore listener) {
		listeners.add(listener);
	}
	
	public void removeListener(RosterStore listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Every callback below forwards to all listeners in turn on the caller's thread. An exception
	 * from one listener propagates and the remaining listeners miss that event.
	 */
	@Override
	public void onAccountRemoved(final XmppAccount account) {
		 final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAccountRemoved(account);
		 }
	}
	
	@Override
	public void onAccountStatus(XmppAccount account, XmppError error) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAccountStatus(account, error);
		 }
	}
	
	@Override
	public void onAccountAdded(XmppAccount account) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAccountAdded(account);
		 }
	}
	
	@Override
	public void onAccountNotification(XmppAccount account, XmppRoster roster) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAccountNotification(account, roster);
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
	public void onRegistrationInfo(XmppAccount account, AccountPresence info) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onRegistrationInfo(account, info);
		 }
	}
	
	@Override
	public void onAccountError(XmppAccount account, int presence, String statusText) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAccountError(account, presence, statusText);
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
	public void onAccountInfo(XmppAccount account, String jid) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAccountInfo(account, jid);
		 }
	}
	
	@Override
	public void onContactRemoved(XmppAccount account, XmppContact contact) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onContactRemoved(account, contact);
		 }
	}
	
	@Override
	public void onAccountWarning(XmppAccount account, String jid) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onAccountWarning(account, jid);
		 }
	}
	
	@Override
	public void onPresenceUpdated(XmppAccount account, String jid, XmppVCard vcard) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onPresenceUpdated(account, jid, vcard);
		 }
	}
	
	@Override
	public void onTransferRequested(XmppAccount account, AvatarInfo info) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onTransferRequested(account, info);
		 }
	}
	
	@Override
	public void onTransferData(XmppAccount account, AvatarInfo info, byte[] avatar) {
		final Iterator it = listeners.iterator();
		 while (it.hasNext()) {
			 RosterStore listener = (RosterStore)it.next();
			 listener.onTransferData(account, info, avatar);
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
	public void onAccountReady(XmppAccount account) {
		final Iterator it = listeners.iterator();
		while (it.hasNext()) {
			RosterStore listener = (RosterStore)it.next();
			 listener.onAccountReady(account);
		 }
	}
}
