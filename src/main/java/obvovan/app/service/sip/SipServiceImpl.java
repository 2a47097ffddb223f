/*
 * Implements the service stub by forwarding each request to PjsipManager, or, for mute,
 * loudspeaker and call statistics, straight to AudioEngineWebRTC. Failures surface in three ways:
 * void methods turn a SipException into a RemoteException, makeCall returns -1, and sendMessage
 * returns false. Because PjsipManager returns quietly before init, most forwarded calls then
 * succeed without effect, while the presence methods return -1.
 */
package obvovan.app.service.sip;

import android.os.RemoteException;

import com.voipswitch.media.audio.backend.webrtc.AudioEngineWebRTC;
import com.voipswitch.util.Logger;

import obvovan.app.service.SipServiceStub;

public class SipServiceImpl extends SipServiceStub {

    @Override
    public void acceptCall(int callId, boolean acceptVideoOffer) throws RemoteException {
        try {
            PjsipManager.acceptCall(callId, acceptVideoOffer);
        } catch (SipException e) {
            // The SipException message is not carried over, so the remote caller sees only a bare
            // RemoteException; the same mapping repeats in each void method below.
            throw new RemoteException();
        }
    }

    @Override
    public String getCallStatistics(int callId) {
        return AudioEngineWebRTC.getCallInfoStatistics(callId);
    }

    @Override
    public int makeCall(String uri, boolean offerVideo) {
        // -1 remains the result when PjsipManager throws, and PjsipManager also returns -1 before
        // init; the error is only logged.
        int callId = -1;
        try {
            callId = PjsipManager.makeCall(uri, offerVideo);
        } catch (SipException e) {
            Logger.error(e);
        }
        return callId;
    }

    @Override
    public void rejectCall(int callId) throws RemoteException {
        try {
            PjsipManager.rejectCall(callId);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void hangupCall(int callId) throws RemoteException {
        try {
            PjsipManager.hangupCall(callId);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void register(String uname,
                         String pass,
                         String domain,
                         int localPort,
                         String authUser,
                         String displayName,
                         boolean register,
                         boolean subscribeMwi) throws RemoteException {
        try {
            PjsipManager.register(uname, pass,
                    domain, localPort, authUser,
                    displayName, register, subscribeMwi);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void unregister() {
        // Does nothing before init; otherwise removes the tracked account without reporting
        // errors.
        PjsipManager.unregister();
    }

    @Override
    public int getRegistrationState() {
        // 0 means no account is held; -1 follows a fresh registration until the relay reports a
        // state.
        return PjsipManager.getRegistrationState();
    }

    @Override
    public void dialDtmf(int callId, String digits, int duration)
            throws RemoteException {
        try {
            PjsipManager.dialDtmf(callId, digits, duration);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public boolean sendMessage(String message, String uri, String mimeType, String mimeSubType, String messageId) {
        // True whenever PjsipManager returns without throwing, and that includes its silent return
        // before init.
        boolean isSend = false;
        try {
            PjsipManager.sendMessage(message, uri, mimeType, mimeSubType, messageId);
            isSend = true;
        } catch (SipException e) {
            Logger.error(e);
        }
        return isSend;
    }

    @Override
    public void setCallHold(int callId, boolean onHold) throws RemoteException {
        try {
            PjsipManager.setCallHold(callId, onHold);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void setCallVideo(int callId, boolean isVideo) throws RemoteException {
        try {
            PjsipManager.setCallVideo(callId, isVideo);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void addToConference(int callId) {
        PjsipManager.addToConference(callId);
    }

    @Override
    public void removeFromConference(int callId) {
        PjsipManager.removeFromConference(callId);
    }

    @Override
    public void transferCall(int callToBeReplaced, String toNumber) throws RemoteException {
        try {
            PjsipManager.transferCall(callToBeReplaced, toNumber);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void transferCalls(int callToBeReplaced, int targetCallId) throws RemoteException {
        try {
            PjsipManager.transferCalls(callToBeReplaced, targetCallId);
        } catch (SipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void setCallMute(int callId, boolean toggleMute) {
        // Audio controls bypass PjsipManager, so they are not gated on its initialized flag.
        AudioEngineWebRTC.setCallMute(callId, toggleMute);
    }

    @Override
    public boolean isCallMuted(int callId) {
        return AudioEngineWebRTC.getCallMuteStatus(callId);
    }

    @Override
    public void setLoudspeaker(boolean toggleLoudspeaker) {
        AudioEngineWebRTC.setLoudspeakerStatus(toggleLoudspeaker);
    }

    @Override
    public boolean isLoudspeakerOn() {
        return AudioEngineWebRTC.getLoudspeakerStatus();
    }

    @Override
    public void setLowSpeaker(boolean isLowSpeakerActive) {

    }

    @Override
    public void setTunnelPort(int portNumber) {
        // Tunnel settings reach the wrapper even before init, because PjsipManager applies them
        // without a check.
        PjsipManager.setTunnelPort(portNumber);
    }

    @Override
    public void setTunnelIp(String tunnelIp) {
        PjsipManager.setTunnelIp(tunnelIp);
    }

    @Override
    public void setCodecPriority(String codecName, int samplePerFrame, int priority) {
        PjsipManager.setCodecPriority(codecName, samplePerFrame, priority);
    }

    @Override
    public int publishPresence(int presenceState, String note) {
        // Presence calls return the wrapper's int directly, or -1 before init.
        return PjsipManager.publishPresence(presenceState, note);
    }

    @Override
    public int subscribeForPresence(String uri, boolean isSubscribe) {
        return PjsipManager.subscribeForPresence(uri, isSubscribe);
    }

    @Override
    public int sendPresenceSubscribeResponse(String uri, boolean accept) {
        return PjsipManager.sendPresenceSubscribeResponse(uri, accept);
    }

}
