// Stand-in for the SIP library's failure of a call operation.
package com.voipswitch.sip;

public class CallException extends Exception {

    public CallException(String message) {
        super(message);
    }

    public CallException(Throwable cause) {
        super(cause);
    }
}
