// Stand-in for the SIP library's refusal to take a new call into the calls manager.
package com.voipswitch.sip;

public class CallSchedulingException extends Exception {

    public CallSchedulingException(String message) {
        super(message);
    }
}
