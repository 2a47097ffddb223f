/*
 * Wraps a Smack XMPPConnection behind the XmppClient operations. connect must run first: it stores
 * the credentials, builds the connection with its packet listeners, opens it and logs in, and only
 * then attaches the connection listener and tells the client's listeners. Every other operation
 * goes through the connection it created, which is null until then. Smack failures become an
 * XmppException with an XmppError code.
 */
package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.connection.XmppClient;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * XmppClient over a Smack XMPPConnection. A failed or lost connection is reported as XmppError code 2
 * (retried), a refused login as code 4 (invalid credentials), any other server error as code 0.
 */
public class AsmackConnection extends XmppClient {

    /**
     * Attached only after a successful login and detached first in disconnect, so only the loss of
     * an established session reaches it.
     */
    private final AsmackConnectionListener connectionListener = new AsmackConnectionListener(this);
    private final ChatMessageListener messageListener = new ChatMessageListener(this);
    private final SubscriptionListener subscriptionListener = new SubscriptionListener(this);
    private final VCardUpdateListener vCardUpdateListener = new VCardUpdateListener(this);

    private XMPPConnection xmppConnection;
    private String username;
    private String password;
    private String resource;

    @Override
    public void connect(String server, int port, String service, String username, String password,
            String resource, boolean compression) throws XmppException {
        // Kept in fields because login, which subclasses may override, reads them from there.
        this.username = username;
        this.password = password;
        this.resource = resource;

        ConnectionConfiguration config = new ConnectionConfiguration(server, port, service);
        // With security mode disabled the stream is not upgraded to TLS.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setCompressionEnabled(compression);
        // reconnection is driven by XmppConnection with its own back-off
        config.setReconnectionAllowed(false);
        // the account's own presence is sent once connected
        config.setSendPresence(false);

        xmppConnection = new XMPPConnection(config);
        // Packet listeners go on before connect, so any packet received once the stream opens is
        // already routed to them.
        xmppConnection.addPacketListener(messageListener, messageListener.createMessageFilter());
        xmppConnection.addPacketListener(subscriptionListener, subscriptionListener.createPresenceFilter());
        xmppConnection.addPacketListener(vCardUpdateListener, new PacketTypeFilter(Presence.class));
        try {
            xmppConnection.connect();
        } catch (XMPPException e) {
            Logger.warn(String.format("XMPP asmack - connection failed: %s", e));
            // Code 2 is one of the codes the connection retries.
            throw new XmppException(new XmppError(2));
        }

        try {
            login();
        } catch (XMPPException e) {
            Logger.warn(String.format("XMPP asmack - login failed: %s", e));
            // refused by a server still connected, or lost on the way
            XmppError error = new XmppError(xmppConnection.isConnected() ? 4 : 2);
            // Closed in both cases so that a failed login leaves no open stream behind.
            xmppConnection.disconnect();
            throw new XmppException(error);
        }

        xmppConnection.addConnectionListener(connectionListener);

        listeners.onConnected(this);
    }

    protected void login() throws XMPPException {
        xmppConnection.login(username, password, resource);
    }

    protected XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    /**
     * The bare address the connection is logged in as.
     */
    String getUserAddress() {
        // The full address carries the resource; for "u@d/r" this returns "u@d".
        return StringUtils.parseBareAddress(xmppConnection.getUser());
    }

    @Override
    public void disconnect() {
        if (xmppConnection != null) {
            // a close asked for here is not reported as the server's
            xmppConnection.removeConnectionListener(connectionListener);
            xmppConnection.disconnect();
        }
    }

    @Override
    public void setPresence(int presenceType, String statusText) throws XmppException {
        xmppConnection.sendPacket(PresenceMapper.toPresence(presenceType, statusText));
    }

    @Override
    public XmppRoster getRoster() throws XmppException {
        // Each call returns a new AsmackRoster, seeded here with one AsmackRosterEntry per current
        // Smack entry.
        Roster roster = xmppConnection.getRoster();
        AsmackRoster asmackRoster = new AsmackRoster(roster);
        for (RosterEntry entry : roster.getEntries()) {
            asmackRoster.updateIdentity(new AsmackRosterEntry(entry));
        }
        return asmackRoster;
    }

    @Override
    public void addContact(XmppContact contact) throws XmppException {
        try {
            // With null groups the contact is added without a roster group.
            xmppConnection.getRoster().createEntry(contact.getJid(), contact.getName(), null);
        } catch (XMPPException e) {
            throw new XmppException(new XmppError(0));
        }
    }

    @Override
    public void deleteContact(XmppContact contact) throws XmppException {
        Roster roster = xmppConnection.getRoster();
        RosterEntry entry = roster.getEntry(contact.getJid());
        // A jid not in the roster is ignored without error.
        if (entry != null) {
            try {
                roster.removeEntry(entry);
            } catch (XMPPException e) {
                throw new XmppException(new XmppError(0));
            }
        }
    }

    @Override
    public void subscribe(String jid) throws XmppException {
        // Sends a subscription request to jid; no reply is awaited here.
        Presence presence = new Presence(Presence.Type.subscribe);
        presence.setTo(jid);
        xmppConnection.sendPacket(presence);
    }

    @Override
    public void sendMessage(XmppMessage message) throws XmppException {
        // For an outgoing message the from field holds the recipient.
        Message packet = new Message(message.getFrom(), Message.Type.chat);
        packet.setBody(message.getBody());
        xmppConnection.sendPacket(packet);
    }

    @Override
    public XmppVCard getVCard(String jid) throws XmppException {
        VCard vCard = new VCard();
        try {
            // Loads the vCard of jid from the server; a failed load becomes code 0.
            vCard.load(xmppConnection, jid);
        } catch (XMPPException e) {
            throw new XmppException(new XmppError(0));
        }
        return new AsmackVCard(jid, vCard);
    }

    @Override
    public boolean isConnected() {
        // Authenticated rather than merely connected, so a stream whose login has not completed
        // counts as not connected.
        return xmppConnection != null && xmppConnection.isAuthenticated();
    }
}
