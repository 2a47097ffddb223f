// Stand-in for the SIP library's call as the calls manager hands it out; states and types as the SIP engine reports them.
package com.voipswitch.sip;

public interface Call {

    int TYPE_INCOMING = 0;
    int TYPE_OUTGOING = 1;

    int STATE_NULL = 0;
    int STATE_CALLING = 1;
    int STATE_INCOMING = 2;
    int STATE_EARLY = 3;
    int STATE_CONNECTING = 4;
    int STATE_CONFIRMED = 5;
    int STATE_DISCONNECTED = 6;

    int getId();

    SipUri getUri();

    int getCallType();

    int getCallState();
}
