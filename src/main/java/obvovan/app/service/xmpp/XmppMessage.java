package obvovan.app.service.xmpp;

/**
 * A chat message and the peer's address: the sender of a received message, the recipient of one
 * being sent.
 */
public class XmppMessage {

    /**
     * The peer's address: AsmackConnection.sendMessage sends to it, so for an outgoing message it
     * holds the recipient.
     */
    private final String from;
    private final String body;

    public XmppMessage(String from, String body) {
        this.from = from;
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return String.format("XmppMessage peer: %s body: %s", from, body);
    }
}
