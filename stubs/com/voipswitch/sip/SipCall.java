// Stand-in for the SIP library's call event: the engine's view of one call.
package com.voipswitch.sip;

public class SipCall {

    private final int id;
    private final int state;

    public SipCall(int id, int state) {
        this.id = id;
        this.state = state;
    }

    @Override
    public String toString() {
        return "SipCall[id=" + id + ", state=" + state + "]";
    }
}
