/*
 * An abstract Binder declaring what a bound client can run on the SIP engine: calls addressed by
 * integer id, registration, DTMF, messages, hold, video, conference and transfer, audio routing,
 * tunnel and codec settings, and presence. It holds no state and implements nothing, so a subclass
 * supplies every method; only some of them declare RemoteException.
 */
package obvovan.app.service;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Binder of the SIP service: the calls a bound client makes on the SIP engine.
 */
public abstract class SipServiceStub extends Binder {

    public abstract void acceptCall(int callId, boolean acceptVideoOffer) throws RemoteException;

    public abstract String getCallStatistics(int callId);

    /**
     * Returns an int, and every call-id parameter of the other methods is an int too; how a
     * failure is signalled is left to the subclass.
     */
    public abstract int makeCall(String uri, boolean offerVideo);

    public abstract void rejectCall(int callId) throws RemoteException;

    public abstract void hangupCall(int callId) throws RemoteException;

    public abstract void register(String uname, String pass, String domain, int localPort, String authUser,
                                  String displayName, boolean register, boolean subscribeMwi) throws RemoteException;

    public abstract void unregister();

    public abstract int getRegistrationState();

    public abstract void dialDtmf(int callId, String digits, int duration) throws RemoteException;

    public abstract boolean sendMessage(String message, String uri, String mimeType, String mimeSubType, String messageId);

    public abstract void setCallHold(int callId, boolean onHold) throws RemoteException;

    public abstract void setCallVideo(int callId, boolean isVideo) throws RemoteException;

    public abstract void addToConference(int callId);

    public abstract void removeFromConference(int callId);

    /**
     * There are two transfer forms: transferCall takes a target number as a string, and
     * transferCalls takes a second call id.
     */
    public abstract void transferCall(int callToBeReplaced, String toNumber) throws RemoteException;

    public abstract void transferCalls(int callToBeReplaced, int targetCallId) throws RemoteException;

    /**
     * Mute and loudspeaker each pair a setter with a query, isCallMuted and isLoudspeakerOn, for
     * reading the state back.
     */
    public abstract void setCallMute(int callId, boolean toggleMute);

    public abstract boolean isCallMuted(int callId);

    public abstract void setLoudspeaker(boolean toggleLoudspeaker);

    public abstract boolean isLoudspeakerOn();

    public abstract void setLowSpeaker(boolean isLowSpeakerActive);

    public abstract void setTunnelPort(int portNumber);

    public abstract void setTunnelIp(String tunnelIp);

    public abstract void setCodecPriority(String codecName, int samplePerFrame, int priority);

    public abstract int publishPresence(int presenceState, String note);

    public abstract int subscribeForPresence(String uri, boolean isSubscribe);

    public abstract int sendPresenceSubscribeResponse(String uri, boolean accept);
}
