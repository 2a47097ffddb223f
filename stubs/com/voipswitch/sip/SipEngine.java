// Stand-in for the SIP library's engine: the app's SIP account, its registration state and the listeners of registration and call events.
package com.voipswitch.sip;

import com.voipswitch.util.Logger;

import java.util.concurrent.CopyOnWriteArraySet;

public class SipEngine {

    public static final int UNREGISTERED = 0;
    public static final int REGISTERING = 1;
    public static final int REGISTERED = 2;
    public static final int UNREGISTERING = 3;

    private final CopyOnWriteArraySet<SipListenerAdapter> listeners = new CopyOnWriteArraySet<SipListenerAdapter>();
    private final CopyOnWriteArraySet<RegistrationListener> registrationListeners = new CopyOnWriteArraySet<RegistrationListener>();

    private SipAccount account;
    private volatile int registrationState = UNREGISTERED;

    public void addListener(SipListenerAdapter listener) {
        listeners.add(listener);
    }

    public void removeListener(SipListenerAdapter listener) {
        listeners.remove(listener);
    }

    public void addRegistrationListener(RegistrationListener listener) {
        registrationListeners.add(listener);
    }

    public void removeRegistrationListener(RegistrationListener listener) {
        registrationListeners.remove(listener);
    }

    public SipAccount getAccount() {
        return account;
    }

    void setAccount(SipAccount account) {
        this.account = account;
    }

    public int getRegistrationState() {
        return registrationState;
    }

    void onRegistering() {
        registrationState = REGISTERING;
        for (RegistrationListener listener : registrationListeners) {
            listener.onRegistering(account);
        }
    }

    void onUnregistering() {
        registrationState = UNREGISTERING;
        for (RegistrationListener listener : registrationListeners) {
            listener.onUnregistering(account);
        }
    }

    void onUnregistered() {
        registrationState = UNREGISTERED;
        for (RegistrationListener listener : registrationListeners) {
            listener.onUnregistered(account);
        }
    }

    /**
     * The engine reported the SIP status of the account's registration: 200 registers it, any other status
     * leaves it unregistered.
     */
    public void onRegistrationStatus(int statusCode, String reason) {
        Logger.debug("SipEngine registration status " + statusCode + " " + reason);
        boolean registered = statusCode == 200;
        registrationState = registered ? REGISTERED : UNREGISTERED;
        for (RegistrationListener listener : registrationListeners) {
            listener.onRegistrationStatus(account, statusCode, 0, reason);
            if (registered) {
                listener.onRegistered(account);
            } else {
                listener.onUnregistered(account);
            }
        }
        if (account != null) {
            account.onRequestResult(registered);
        }
    }

    public void onCallCreated(SipCall call) {
        for (SipListenerAdapter listener : listeners) {
            listener.onCallCreated(call);
        }
    }

    public void onCallRinging(SipCall call) {
        for (SipListenerAdapter listener : listeners) {
            listener.onCallRinging(call);
        }
    }

    public void onCallConnected(SipCall call) {
        for (SipListenerAdapter listener : listeners) {
            listener.onCallConnected(call);
        }
    }

    public void onCallEnded(SipCall call) {
        for (SipListenerAdapter listener : listeners) {
            listener.onCallEnded(call);
        }
    }

    public void onSessionStarted(SipSession session) {
        for (SipListenerAdapter listener : listeners) {
            listener.onSessionStarted(session);
        }
    }

    public void onSessionEnded(SipSession session) {
        for (SipListenerAdapter listener : listeners) {
            listener.onSessionEnded(session);
        }
    }
}
