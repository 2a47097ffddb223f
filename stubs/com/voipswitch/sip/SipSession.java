// Stand-in for the SIP library's media session event: the media of one call.
package com.voipswitch.sip;

public class SipSession {

    private final int callId;
    private final int mediaState;

    public SipSession(int callId, int mediaState) {
        this.callId = callId;
        this.mediaState = mediaState;
    }

    @Override
    public String toString() {
        return "SipSession[call=" + callId + ", media=" + mediaState + "]";
    }
}
