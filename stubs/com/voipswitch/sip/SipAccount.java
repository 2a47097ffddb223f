// Stand-in for the SIP library's account: sends its register/unregister requests and tells its callbacks how they ended.
package com.voipswitch.sip;

import java.util.concurrent.CopyOnWriteArrayList;

public class SipAccount {

    private final SipEngine engine;
    private final SendClickListener registerRequest;
    private final SendClickListener unregisterRequest;
    private final CopyOnWriteArrayList<SipCallback> callbacks = new CopyOnWriteArrayList<SipCallback>();

    /** The request sent last, waiting for the engine's registration status. */
    private SendClickListener pending;

    /**
     * Creates the account of the engine; the requests do the register and unregister work on the SIP service.
     */
    public SipAccount(SipEngine engine, SendClickListener registerRequest, SendClickListener unregisterRequest) {
        this.engine = engine;
        this.registerRequest = registerRequest;
        this.unregisterRequest = unregisterRequest;
        engine.setAccount(this);
    }

    public void addCallback(SipCallback callback) {
        callbacks.add(callback);
    }

    public void register() throws SipException {
        send(registerRequest);
    }

    public void unregister() throws SipException {
        send(unregisterRequest);
    }

    /**
     * Sends a request that failed once more.
     */
    public void retry(SendClickListener failedCall) throws SipException {
        send(failedCall);
    }

    /**
     * A register request waits for the engine's registration status; an unregister request ends the
     * registration once sent.
     */
    private void send(SendClickListener request) throws SipException {
        boolean unregister = request == unregisterRequest;
        pending = request;
        if (unregister) {
            engine.onUnregistering();
        } else {
            engine.onRegistering();
        }
        try {
            request.send(this);
        } catch (SipException ex) {
            // a request that could not be sent leaves the account unregistered
            pending = null;
            engine.onUnregistered();
            throw ex;
        }
        if (unregister) {
            engine.onUnregistered();
            onRequestResult(true);
        }
    }

    void onRequestResult(boolean succeeded) {
        SendClickListener request = pending;
        if (request == null) {
            return;
        }
        pending = null;
        for (SipCallback callback : callbacks) {
            if (succeeded) {
                callback.onCallResult(new SendClickListener[] {request}, null);
            } else {
                callback.onCallResult(new SendClickListener[0], request);
            }
        }
    }
}
