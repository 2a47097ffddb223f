/*
 * Forwards each PJSIPWrapper callback as a broadcast Intent with a fixed action and extras. Every
 * intent goes through PjsipManager.broadcast, so it reaches only this app and is dropped while no
 * context is set. The only state touched is PjsipManager.regState, written on registration
 * changes. PjsipManager.init installs an instance; release, or a failing main during init, removes
 * it.
 */
package obvovan.app.service.sip;

import android.content.Intent;

import com.voipswitch.pjsipwrapper.PJSIPWrapperListener;

/**
 * Relay asynchronous events from C library to the app
 */
final class SipEventRelay implements PJSIPWrapperListener {

    @Override
    public void onRegStateChanged(int accountId, int regState, String info) {
        // Stored before broadcasting so getRegistrationState already returns the new state when
        // receivers react; accountId is neither stored nor sent.
        PjsipManager.regState = regState;

        Intent intent = new Intent("obvovan.app.REGSTATE_CHANGED");
        intent.putExtra("EXTRA_REGSTATE", regState);
        intent.putExtra("EXTRA_REGSTATE_INFO", info);

        PjsipManager.broadcast(intent);
    }

    @Override
    public void onIncomingCall(int callId, String phone, boolean isVideo) {
        Intent intent = new Intent("obvovan.app.INCOMING_CALL");
        intent.putExtra("EXTRA_CALL_ID", callId);
        intent.putExtra("EXTRA_URI", phone);
        intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", isVideo);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onCallStateChanged(int callId, int callState, int statusCode, String info) {
        Intent intent = new Intent("obvovan.app.CALLSTATE_CHANGED");
        intent.putExtra("EXTRA_CALL_ID", callId);
        intent.putExtra("EXTRA_CALLSTATE", callState);
        intent.putExtra("EXTRA_STATUS", statusCode);
        intent.putExtra("EXTRA_STATUS_INFO", info);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onMessageReceived(String from, String contentType, String body, String messageId) {
        Intent intent = new Intent("obvovan.app.MESSAGE_RECEIVED");

        intent.putExtra("EXTRA_MESSAGE_FROM", from);
        intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
        intent.putExtra("EXTRA_MESSAGE_BODY", body);
        intent.putExtra("EXTRA_MESSAGE_ID", messageId);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onMessageSendStatus(String uri, long timestamp, int error) {
        Intent intent = new Intent("obvovan.app.MESSAGE_SEND_STATUS");
        intent.putExtra("EXTRA_MESSAGE_TO", uri);
        // The long timestamp goes under EXTRA_MESSAGE_ID, so receivers read this key as a long
        // here but as a String for MESSAGE_RECEIVED.
        intent.putExtra("EXTRA_MESSAGE_ID", timestamp);
        intent.putExtra("EXTRA_STATUS", error);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onMediaStateChanged(int callId, int mediaState) {
        Intent intent = new Intent("obvovan.app.MEDIASTATE_CHANGED");
        intent.putExtra("EXTRA_CALL_ID", callId);
        intent.putExtra("EXTRA_AUDIO_MEDIA_STATE", mediaState);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onVideoModeChanged(int callId, int videoMode) {
        Intent intent = new Intent("obvovan.app.VIDEOMODE_CHANGED");
        intent.putExtra("EXTRA_CALL_ID", callId);
        // This key holds an int here but a boolean for INCOMING_CALL, so receivers must read it
        // according to the action.
        intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", videoMode);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onRemoteVideoOffer(int callId) {
        Intent intent = new Intent("obvovan.app.INTENT_REMOTE_VIDEO_OFFER");
        intent.putExtra("EXTRA_CALL_ID", callId);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onMwi(int accountId, String messageBody) {
        Intent intent = new Intent("obvovan.app.MWI");
        // Only the body is sent; accountId is dropped.
        intent.putExtra("EXTRA_MESSAGE_BODY", messageBody);
        PjsipManager.broadcast(intent);
    }

    @Override
    public void onPresence(String sipUri, int pubState, String note) {

        Intent intent = new Intent("obvovan.app.SIP_PRESENCE");
        intent.putExtra("EXTRA_URI", sipUri);
        intent.putExtra("EXTRA_STATUS", pubState);
        intent.putExtra("EXTRA_STATUS_INFO", note);
        PjsipManager.broadcast(intent);

    }

    @Override
    public void onPresenceSubscriptionRequest(String sipUri) {
        Intent intent = new Intent("obvovan.app.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
        intent.putExtra("EXTRA_URI", sipUri);
        PjsipManager.broadcast(intent);
    }
}
