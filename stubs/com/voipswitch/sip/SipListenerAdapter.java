// Stand-in for the SIP library's engine listener with empty defaults.
package com.voipswitch.sip;

public class SipListenerAdapter {

    public void onCallCreated(SipCall event) {
    }

    public void onCallRinging(SipCall event) {
    }

    public void onCallConnected(SipCall event) {
    }

    public void onCallEnded(SipCall event) {
    }

    public void onSessionStarted(SipSession event) {
    }

    public void onSessionEnded(SipSession event) {
    }
}
