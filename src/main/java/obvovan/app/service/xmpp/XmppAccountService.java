/*
 * Declares the facade through which the app manages XMPP accounts. It covers lifecycle (initialize
 * with a database, registerAccounts, shutdown, stopService), adding, updating and removing
 * accounts, connection state by account or id, presence updates, sending messages and roster
 * contact changes. It registers two kinds of listener: XmppEventAdapter through
 * add/removeAccountEventListener and RosterStore through addAccountListener.
 */
package obvovan.app.service.xmpp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.XmppEventAdapter;
import obvovan.app.service.xmpp.core.ConnectionState;

import java.util.List;

/**
 * The XMPP accounts as the rest of the app uses them.
 */
public interface XmppAccountService {
    void initialize(SQLiteDatabase db);

    void registerAccounts();

    void shutdown();

    ConnectionState getConnectionState(XmppAccount account);

    ConnectionState getConnectionStateById(long id);

    XmppError getAccountStatus(XmppAccount account);

    void addAccountEventListener(XmppEventAdapter listener);

    void removeAccountEventListener(XmppEventAdapter listener);

    void addAccountListener(RosterStore listener);

    List getAccounts();

    boolean addAccount(XmppAccount account);

    boolean removeAccount(XmppAccount account);

    boolean updateAccount(XmppAccount account);

    void updateRegistration(XmppAccount account, AccountPresence status);

    void sendMessage(XmppMessage message, long accountId) throws XmppException;

    boolean isConnected(long accountId);

    boolean hasMessage(long messageId);

    String getAccountLabel(long id);

    void stopService(Context context);

    void addContact(XmppAccount account, XmppContact contact) throws XmppException;

    /**
     * One overload of removeContact takes a row of the hub's list and the other an account and
     * contact.
     */
    void removeContact(Conversation conversation);

    void removeContact(XmppAccount account, XmppContact contact);
}
