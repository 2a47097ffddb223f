package obvovan.app.settings.social;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;

/**
 * Handles status text update when new value received from dialog.
 */
class PresenceSelectedListener implements AccountUpdateListener
{
    final PresenceTextViewClickListener owner;
    /**
     * Constructs listener and stores reference to owner component.
     */
    PresenceSelectedListener(PresenceTextViewClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAccountUpdated(XmppAccount account, AccountPresence presence) {
        // Goes through the owner chain to the conversation controller. No presence is applied in
        // this class.
        owner.owner.accountService.onPresenceChanged(account, presence);
    }
}
