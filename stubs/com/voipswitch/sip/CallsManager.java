// Stand-in for the SIP library's calls manager: keeps the calls, moves them through their states and calls the app's hooks.
package com.voipswitch.sip;

import android.telephony.TelephonyManager;

import com.voipswitch.call.CallInfo;
import com.voipswitch.call.CallStateNotifier;
import com.voipswitch.util.Logger;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CallsManager {

    private final List<BaseCall> calls = new CopyOnWriteArrayList<BaseCall>();

    private SipPreferences preferences;
    private SipEngine engine;
    private CallStateNotifier notifier;

    /**
     * Gives the manager the engine whose listeners hear the call events and the notifier of call status.
     */
    public void bind(SipEngine engine, CallStateNotifier notifier) {
        this.engine = engine;
        this.notifier = notifier;
    }

    protected abstract BaseCall createCall(SipUri uri, int type, boolean video);

    protected abstract int makeCall(Call call) throws CallException;

    protected abstract void acceptCall(Call call, boolean cameraEnabled) throws CallException;

    protected abstract void rejectCall(Call call);

    protected abstract void holdCall(Call call) throws CallException;

    protected abstract void resumeCall(Call call) throws CallException;

    protected abstract void setCallMuted(Call call, boolean muted) throws CallException;

    protected abstract void sendDtmfDigits(Call call, String dtmfString) throws CallException;

    protected abstract void transferCall(Call call, SipUri destination) throws CallException;

    protected abstract void attachCall(Call call, Call secondCall) throws CallException;

    protected abstract int getInvalidCallId();

    public abstract int getMaxCalls();

    /**
     * The telephony (GSM) call state: 0 idle, 1 ringing, 2 off hook.
     */
    public abstract int getCallState2();

    public abstract String getCallDisplayName(Call call);

    protected void onCallStatus(Call call, int status, int reason) {
        Logger.debug("CallsManager call " + call.getId() + " status " + status + " reason " + reason);
    }

    protected void registerReceivers(SipPreferences prefs) {
        this.preferences = prefs;
    }

    protected void unregisterReceivers() {
        this.preferences = null;
    }

    protected void startOutgoingCallUi(Call call) {
        Logger.info("CallsManager outgoing call UI started: " + call);
    }

    protected void startIncomingCallUi(Call call) {
        Logger.info("CallsManager incoming call UI started: " + call);
    }

    /**
     * Drops the ended call and reports its record.
     */
    protected void onCallEnded(BaseCall call) {
        calls.remove(call);
        engine.onCallEnded(new SipCall(call.getId(), call.getCallState()));
        notifier.notifyCall(new CallInfo(call.getId(), call.getUri().toString(), new Date(), call.getCallType()));
        notifier.notifyStatus(getStatus());
    }

    public BaseCall findCall(int id) {
        for (BaseCall call : calls) {
            if (call.getId() == id) {
                return call;
            }
        }
        return null;
    }

    /**
     * Takes an incoming call the engine announced and starts its UI. Refused when the manager is not listening,
     * the id is invalid or known, or all call slots are taken (the call is then rejected).
     */
    public void scheduleIncomingCall(Call call) throws CallSchedulingException {
        BaseCall baseCall = (BaseCall) call;
        if (preferences == null) {
            throw new CallSchedulingException("Calls manager not started");
        }
        if (call.getId() == getInvalidCallId() || findCall(call.getId()) != null) {
            throw new CallSchedulingException("Invalid or duplicate call id: " + call.getId());
        }
        if (calls.size() >= getMaxCalls()) {
            rejectCall(call);
            throw new CallSchedulingException("Too many calls: " + calls.size());
        }
        add(baseCall, Call.STATE_INCOMING);
        startIncomingCallUi(call);
    }

    /**
     * Dials a new call to the uri and starts its UI.
     */
    public Call makeOutgoingCall(SipUri uri, boolean video) throws CallSchedulingException, CallException {
        if (calls.size() >= getMaxCalls()) {
            throw new CallSchedulingException("Too many calls: " + calls.size());
        }
        BaseCall call = createCall(uri, Call.TYPE_OUTGOING, video);
        call.setId(makeCall(call));
        add(call, Call.STATE_CALLING);
        startOutgoingCallUi(call);
        return call;
    }

    private void add(BaseCall call, int state) {
        call.setCallState(state);
        calls.add(call);
        engine.onCallCreated(new SipCall(call.getId(), state));
        engine.onCallRinging(new SipCall(call.getId(), state));
        notifier.notifyStatus(getStatus());
    }

    public void accept(Call call, boolean cameraEnabled) throws CallException {
        acceptCall(call, cameraEnabled);
    }

    /**
     * Rejects the call; it ends at once.
     */
    public void reject(Call call) {
        rejectCall(call);
        updateCallState(call.getId(), Call.STATE_DISCONNECTED, 486);
    }

    public void hold(Call call) throws CallException {
        holdCall(call);
    }

    public void resume(Call call) throws CallException {
        resumeCall(call);
    }

    public void setMuted(Call call, boolean muted) throws CallException {
        setCallMuted(call, muted);
    }

    public void sendDtmf(Call call, String digits) throws CallException {
        sendDtmfDigits(call, digits);
    }

    public void transfer(Call call, SipUri destination) throws CallException {
        transferCall(call, destination);
    }

    public void attach(Call call, Call secondCall) throws CallException {
        attachCall(call, secondCall);
    }

    /**
     * The engine reported a new state of a call: connected calls are told to the engine's listeners, a
     * disconnected call ends.
     */
    public void updateCallState(int callId, int state, int statusCode) {
        BaseCall call = findCall(callId);
        if (call == null) {
            Logger.warn("CallsManager state " + state + " for unknown call " + callId);
            return;
        }
        int old = call.getCallState();
        call.setCallState(state);
        onCallStatus(call, state, statusCode);
        if (state == old) {
            return;
        }
        if (state == Call.STATE_CONFIRMED) {
            engine.onCallConnected(new SipCall(callId, state));
        } else if (state == Call.STATE_EARLY) {
            engine.onCallRinging(new SipCall(callId, state));
        }
        if (state == Call.STATE_DISCONNECTED) {
            onCallEnded(call);
        } else {
            notifier.notifyStatus(getStatus());
        }
    }

    /**
     * The media of a call started (from none) or stopped (to none).
     */
    public void updateMediaState(int callId, int mediaState) {
        BaseCall call = findCall(callId);
        if (call == null) {
            return;
        }
        int old = call.getMediaState();
        call.setMediaState(mediaState);
        if (old == 0 && mediaState != 0) {
            engine.onSessionStarted(new SipSession(callId, mediaState));
        } else if (old != 0 && mediaState == 0) {
            engine.onSessionEnded(new SipSession(callId, mediaState));
        }
    }

    public void updateVideoMode(int callId, boolean video) {
        BaseCall call = findCall(callId);
        if (call != null) {
            call.setVideo(video);
        }
    }

    public void onRemoteVideoOffer(int callId) {
        BaseCall call = findCall(callId);
        if (call != null) {
            call.setVideoOffered(true);
        }
    }

    /**
     * A telephony call went off hook: the SIP calls in progress are put on hold.
     */
    public void onTelephonyStateChanged() {
        if (getCallState2() != TelephonyManager.CALL_STATE_OFFHOOK) {
            return;
        }
        for (BaseCall call : calls) {
            if (call.getCallState() == Call.STATE_CONFIRMED) {
                try {
                    holdCall(call);
                } catch (CallException ex) {
                    Logger.warn("CallsManager cannot hold " + call + ": " + ex);
                }
            }
        }
    }

    /**
     * The SIP call status: 0 no call, 1 a call ringing, 2 a call in progress.
     */
    private int getStatus() {
        int status = 0;
        for (BaseCall call : calls) {
            status = Math.max(status, call.getCallState() == Call.STATE_CONFIRMED ? 2 : 1);
        }
        return status;
    }
}
