package obvovan.app.service.xmpp;

/**
 * Receives the events of the XMPP accounts, as XmppEventBroadcaster passes them on;
 * RosterRetrieveListener says what each one means.
 */
public interface RosterStore {
    void onAccountRemoved(XmppAccount account);

    void onAccountStatus(XmppAccount account, XmppError error);

    void onAccountAdded(XmppAccount account);

    void onAccountNotification(XmppAccount account, XmppRoster roster);

    void onMessageReceived(XmppAccount account, XmppMessage message);

    void onMessageSent(XmppAccount account, XmppMessage message);

    void onRegistrationInfo(XmppAccount account, AccountPresence info);

    void onAccountError(XmppAccount account, int presence, String statusText);

    void onContactAdded(XmppAccount account, XmppContact contact);

    void onAccountInfo(XmppAccount account, String jid);

    void onContactRemoved(XmppAccount account, XmppContact contact);

    void onAccountWarning(XmppAccount account, String jid);

    void onPresenceUpdated(XmppAccount account, String jid, XmppVCard vcard);

    void onTransferRequested(XmppAccount account, AvatarInfo info);

    void onTransferData(XmppAccount account, AvatarInfo info, byte[] avatar);

    void onAccountReady(XmppAccount account);

    void updateRoster(XmppAccount account, XmppRoster roster);
}
