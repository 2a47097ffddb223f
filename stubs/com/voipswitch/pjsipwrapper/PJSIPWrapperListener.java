// Stand-in for the native SIP engine's event callback interface (com.voipswitch.pjsipwrapper.PJSIPWrapperListener).
package com.voipswitch.pjsipwrapper;

public interface PJSIPWrapperListener {

    void onRegStateChanged(int accountId, int regState, String info);

    void onIncomingCall(int callId, String phone, boolean isVideo);

    void onCallStateChanged(int callId, int callState, int statusCode, String info);

    void onMessageReceived(String from, String contentType, String body, String messageId);

    void onMessageSendStatus(String uri, long timestamp, int error);

    void onMediaStateChanged(int callId, int mediaState);

    void onVideoModeChanged(int callId, int videoMode);

    void onRemoteVideoOffer(int callId);

    void onMwi(int accountId, String messageBody);

    void onPresence(String sipUri, int pubState, String note);

    void onPresenceSubscriptionRequest(String sipUri);
}
