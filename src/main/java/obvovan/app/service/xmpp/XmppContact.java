/*
 * Immutable value for a roster entry: an id, an XmppUri address, and an optional display name and
 * status message. The shorter constructors chain to the full one and fill in id -1 and a null name
 * or status. getJid() derives the bare address from the uri on each call, and getUser() returns
 * the same uri as getUri().
 */
package obvovan.app.service.xmpp;

/**
 * A roster contact: its address, display name and status message.
 */
public class XmppContact {

    private final long id;
    private final XmppUri uri;
    private final String name;
    private final String statusMessage;

    public XmppContact(long id, XmppUri uri, String name, String statusMessage) {
        this.id = id;
        this.uri = uri;
        this.name = name;
        this.statusMessage = statusMessage;
    }

    public XmppContact(XmppUri uri, String name) {
        this(-1L, uri, name, null);
    }

    public XmppContact(XmppUri uri) {
        this(uri, null);
    }

    public long getId() {
        return id;
    }

    public XmppUri getUri() {
        return uri;
    }

    public XmppUri getUser() {
        return uri;
    }

    public String getJid() {
        return uri.getJid();
    }

    public String getName() {
        return name;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return String.format("XmppContact jid: %s name: %s status: %s", getJid(), name, statusMessage);
    }
}
