package obvovan.app.service.contacts;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppException;

/**
 * Sends contact info to the XMPP service; failures are logged and not passed to any listener.
 */
class SetContactTask implements Runnable {

    final ConversationManager owner;
    final XmppAccount contact;
    final XmppContact contactInfo;

    SetContactTask(ConversationManager owner, XmppAccount contact, XmppContact contactInfo) {
        this.owner = owner;
        this.contact = contact;
        this.contactInfo = contactInfo;
    }

    @Override
    public void run() {
        try {
            owner.xmpp.addContact(contact, contactInfo);
        } catch (final XmppException exception) {
            Logger.logException(exception);
            if (exception.getError().getCode() == 7) {

            }
        }
    }

}
