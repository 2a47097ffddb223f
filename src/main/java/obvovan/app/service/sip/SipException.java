/*
 * Checked exception that PjsipManager throws when a wrapper call reports an error status or a
 * negative id.
 */
package obvovan.app.service.sip;

public class SipException extends Exception {

    public SipException() {
        super();
    }

    public SipException(String detailMessage) {
        super(detailMessage);
    }
}
