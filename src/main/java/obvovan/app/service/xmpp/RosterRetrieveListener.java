package obvovan.app.service.xmpp;

/**
 * A RosterStore whose callbacks do nothing, and whose updateRoster is passed on as onRosterRetrieved;
 * subclasses override only those they need.
 */
public abstract class RosterRetrieveListener implements RosterStore {

    /**
     * Empty defaults; the class is abstract, so it is used only through a subclass.
     */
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

    /** The presence and status text this account has sent. */
    @Override
    public void onPresenceSent(XmppAccount account, int presence, String statusText) {
    }

    @Override
    public void onContactAdded(XmppAccount account, XmppContact contact) {
    }

    @Override
    public void onAvatarChanged(XmppAccount account, AvatarInfo info, byte[] avatar) {
    }
}
