package obvovan.app.service.contacts;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppException;

/**
 * Adds the contact to the account through the XMPP service; failures are logged and not passed to
 * any listener.
 */
class SetContactTask implements Runnable {

    final ConversationManager owner;
    final XmppAccount account;
    final XmppContact contact;

    SetContactTask(ConversationManager owner, XmppAccount account, XmppContact contact) {
        this.owner = owner;
        this.account = account;
        this.contact = contact;
    }

    @Override
    public void run() {
        try {
            owner.xmpp.addContact(account, contact);
        } catch (final XmppException exception) {
            Logger.logException(exception);
            if (exception.getError().getCode() == 7) {

            }
        }
    }

}
