package obvovan.app.service.xmpp;

/**
 * Thrown by XMPP operations; carries the XmppError that describes the failure.
 */
public class XmppException extends Exception {

    private final XmppError error;

    public XmppException(XmppError error) {
        // The message is this error's text, e.g. "XmppError code: 4".
        super(error.toString());
        this.error = error;
    }

    public XmppError getError() {
        return error;
    }
}
