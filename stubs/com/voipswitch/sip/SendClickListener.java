// Stand-in for the SIP library's account request: one step an account sends (and may send again).
package com.voipswitch.sip;

public interface SendClickListener {

    void send(SipAccount account) throws SipException;
}
