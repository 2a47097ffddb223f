/*
 * Abstract client contract used by the commands and the connection code. Concrete clients
 * implement connect, presence, roster, contact, messaging and vCard calls, and hold a
 * ConnectionListenerSet that fans events out to every listener added with addListener.
 */
package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;

public abstract class XmppClient
{
    /**
     * Public and mutable; assigning a new set drops every listener added so far.
     */
    public ConnectionListenerSet listeners = new ConnectionListenerSet();

    public abstract void connect(String server, int port, String service, String username, String password, String resource, boolean compression) throws XmppException;
    public abstract void disconnect();
    public abstract void setPresence(int presenceType, String statusText) throws XmppException;
    public abstract XmppRoster getRoster() throws XmppException;
    public abstract void addContact(XmppContact contact) throws XmppException;
    public abstract void deleteContact(XmppContact contact) throws XmppException;
    public abstract void subscribe(String jid) throws XmppException;
    public abstract void sendMessage(XmppMessage message) throws XmppException;

    public abstract XmppVCard getVCard(String jid) throws XmppException;
    /**
     * CommandLoopThread checks this under its lock before taking each command.
     */
    public abstract boolean isConnected();

    public void addListener(ConnectionListener listener)
    {
        listeners.addListener(listener);
    }

    public void removeListener(ConnectionListener listener)
    {
        listeners.removeListener(listener);
    }
}
