// Stand-in for the WebRTC audio device (com.voipswitch.media.audio.backend.webrtc.AudioEngineWebRTC): plays nothing; keeps the mute and loudspeaker switches it is given.
package com.voipswitch.media.audio.backend.webrtc;

import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class AudioEngineWebRTC {

    private static final Set<Integer> mutedCalls = new HashSet<>();
    private static boolean loudspeaker;

    private AudioEngineWebRTC() {
    }

    public static synchronized void setCallMute(int callId, boolean mute) {
        if (mute) mutedCalls.add(callId);
        else mutedCalls.remove(callId);
    }

    public static synchronized boolean getCallMuteStatus(int callId) {
        return mutedCalls.contains(callId);
    }

    public static synchronized void setLoudspeakerStatus(boolean on) {
        loudspeaker = on;
    }

    public static synchronized boolean getLoudspeakerStatus() {
        return loudspeaker;
    }

    /** No audio flows, so no packets are counted; an unknown call gives an empty text. */
    public static synchronized String getCallInfoStatistics(int callId) {
        PJSIPWrapper.Call call = PJSIPWrapper.getCall(callId);
        if (call == null) return "";
        return String.format(Locale.US, "call %d %s state %d muted %b: 0 packets sent, 0 received",
                callId, call.uri, call.state, mutedCalls.contains(callId));
    }
}
