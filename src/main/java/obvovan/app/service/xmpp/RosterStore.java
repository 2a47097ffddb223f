/*
 * Declares the callbacks that receive account events: connection lifecycle, roster delivery,
 * messages in and out, presence received and sent, contact add, update and delete, subscription
 * requests, vCards and avatars. RosterRetrieveListener implements every one as a no-op and
 * forwards updateRoster to onRosterRetrieved, so a listener built on it overrides only what it
 * handles.
 */
package obvovan.app.service.xmpp;

/**
 * Receives the events of the XMPP accounts, as XmppEventBroadcaster passes them on.
 */
public interface RosterStore {
    void onConnected(XmppAccount account);

    void onConnectionError(XmppAccount account, XmppError error);

    void onDisconnected(XmppAccount account);

    void onRosterRetrieved(XmppAccount account, XmppRoster roster);

    void onMessageReceived(XmppAccount account, XmppMessage message);

    void onMessageSent(XmppAccount account, XmppMessage message);

    void onPresenceChanged(XmppAccount account, AccountPresence info);

    void onPresenceSent(XmppAccount account, int presence, String statusText);

    void onContactAdded(XmppAccount account, XmppContact contact);

    /**
     * A deleted contact is identified only by its jid string, while additions and updates pass a
     * whole XmppContact.
     */
    void onContactDeleted(XmppAccount account, String jid);

    void onContactUpdated(XmppAccount account, XmppContact contact);

    void onSubscriptionRequest(XmppAccount account, String jid);

    void onVCardRetrieved(XmppAccount account, String jid, XmppVCard vcard);

    void onAvatarInfo(XmppAccount account, AvatarInfo info);

    void onAvatarChanged(XmppAccount account, AvatarInfo info, byte[] avatar);

    void onConnecting(XmppAccount account);

    void updateRoster(XmppAccount account, XmppRoster roster);
}
