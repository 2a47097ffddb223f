// Stand-in for the SIP library's checked failure of an account or call request.
package com.voipswitch.sip;

public class SipException extends Exception {

    public SipException(String message) {
        super(message);
    }

    public SipException(Throwable cause) {
        super(cause);
    }
}
