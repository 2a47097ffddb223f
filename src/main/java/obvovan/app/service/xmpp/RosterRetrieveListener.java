package obvovan.app.service.xmpp;

/**
 * A RosterStore that turns the broadcaster's events into the callbacks named after what happened;
 * subclasses override only those they need.
 */
public abstract class RosterRetrieveListener implements RosterStore {

    public void onConnecting(XmppAccount account) {
    }

    public void onConnected(XmppAccount account) {
    }

    public void onDisconnected(XmppAccount account) {
    }

    public void onConnectionError(XmppAccount account, XmppError error) {
    }

    public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {
    }

    public void onContactUpdated(XmppAccount account, XmppContact contact) {
    }

    public void onContactDeleted(XmppAccount account, String jid) {
    }

    public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
    }

    public void onSubscriptionRequest(XmppAccount account, String jid) {
    }

    public void onVCardRetrieved(XmppAccount account, String jid, XmppVCard vcard) {
    }

    public void onAvatarInfo(XmppAccount account, AvatarInfo info) {
    }

    @Override
    public void onAccountReady(XmppAccount account) {
        onConnecting(account);
    }

    @Override
    public void onAccountRemoved(XmppAccount account) {
        onConnected(account);
    }

    @Override
    public void onAccountAdded(XmppAccount account) {
        onDisconnected(account);
    }

    @Override
    public void onAccountStatus(XmppAccount account, XmppError error) {
        onConnectionError(account, error);
    }

    @Override
    public void onAccountNotification(XmppAccount account, XmppRoster roster) {
        onRosterRetrieved(account, roster);
    }

    @Override
    public void updateRoster(XmppAccount account, XmppRoster roster) {
        onRosterRetrieved(account, roster);
    }

    /** A message received from a peer. */
    @Override
    public void onMessageReceived(XmppAccount account, XmppMessage message) {
    }

    /** A message this account has sent. */
    @Override
    public void onMessageSent(XmppAccount account, XmppMessage message) {
    }

    @Override
    public void onRegistrationInfo(XmppAccount account, AccountPresence info) {
        onPresenceChanged(account, info);
    }

    /** The presence and status text this account has sent. */
    @Override
    public void onAccountError(XmppAccount account, int presence, String statusText) {
    }

    @Override
    public void onContactAdded(XmppAccount account, XmppContact contact) {
    }

    @Override
    public void onAccountInfo(XmppAccount account, String jid) {
        onContactDeleted(account, jid);
    }

    @Override
    public void onContactRemoved(XmppAccount account, XmppContact contact) {
        onContactUpdated(account, contact);
    }

    @Override
    public void onAccountWarning(XmppAccount account, String jid) {
        onSubscriptionRequest(account, jid);
    }

    @Override
    public void onPresenceUpdated(XmppAccount account, String jid, XmppVCard vcard) {
        onVCardRetrieved(account, jid, vcard);
    }

    @Override
    public void onTransferRequested(XmppAccount account, AvatarInfo info) {
        onAvatarInfo(account, info);
    }

    @Override
    public void onTransferData(XmppAccount account, AvatarInfo info, byte[] avatar) {
    }
}
