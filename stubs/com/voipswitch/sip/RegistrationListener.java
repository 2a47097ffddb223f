// Stand-in for the SIP library's listener of an account's registration.
package com.voipswitch.sip;

public interface RegistrationListener {

    void onUnregistered(SipAccount sipAccount);

    void onUnregistering(SipAccount sipAccount);

    void onRegistered(SipAccount sipAccount);

    void onRegistering(SipAccount sipAccount);

    void onRegistrationStatus(SipAccount sipAccount, int statusCode, int extra, String reason);
}
