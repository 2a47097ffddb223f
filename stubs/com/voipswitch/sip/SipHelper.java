// Stand-in for the SIP library's helper that answers for the engine's account and registration state.
package com.voipswitch.sip;

public class SipHelper {

    private final SipEngine engine;

    public SipHelper(SipEngine engine) {
        this.engine = engine;
    }

    public boolean isRegistered() {
        return engine.getRegistrationState() == SipEngine.REGISTERED;
    }

    public boolean isRegistering() {
        return engine.getRegistrationState() == SipEngine.REGISTERING;
    }

    public SipAccount getAccount() {
        return engine.getAccount();
    }
}
