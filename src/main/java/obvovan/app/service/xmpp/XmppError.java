package obvovan.app.service.xmpp;

/**
 * An XMPP failure identified by its code: 0 general failure, 4 invalid credentials, 6 already
 * connected, 7 not connected, 10 invalid account; 0, 2, 3 and 9 are retried by the connection.
 */
public class XmppError {

    /**
     * Any int is accepted; the codes listed above are not checked here.
     */
    private final int code;

    public XmppError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.format("XmppError code: %d", code);
    }
}
