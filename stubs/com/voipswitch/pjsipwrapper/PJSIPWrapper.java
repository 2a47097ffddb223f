// Stand-in for the native PJSIP engine (com.voipswitch.pjsipwrapper.PJSIPWrapper): no network; keeps the accounts and calls it is given and reports their changes through PJSIPWrapperListener.
package com.voipswitch.pjsipwrapper;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Statuses are pjsip's (0 success, PJ_EINVAL, PJ_EINVALIDOP, PJSIP_EINVALIDURI); call states are
 * pjsip's invite session states. The remote party of an outgoing call answers at once; an incoming
 * call comes from {@link #incomingCall}. Network settings are taken and not used, as nothing is sent.
 */
public final class PJSIPWrapper {

    public static final int PJ_EINVAL = 70004;
    public static final int PJ_EINVALIDOP = 70013;
    public static final int PJSIP_EINVALIDURI = 171039;

    public static final int CALL_CALLING = 1;
    public static final int CALL_INCOMING = 2;
    public static final int CALL_EARLY = 3;
    public static final int CALL_CONFIRMED = 5;
    public static final int CALL_DISCONNECTED = 6;

    public static final int MEDIA_ACTIVE = 1;
    public static final int MEDIA_LOCAL_HOLD = 2;

    public static final class Account {
        public final String localUri;
        public final String registrarUri;
        public final String user;
        public final String contactUri;
        public final boolean register;
        public int presenceState;
        public String presenceNote;
        public final Set<String> watchers = new HashSet<>();

        Account(String localUri, String registrarUri, String user, String contactUri, boolean register) {
            this.localUri = localUri;
            this.registrarUri = registrarUri;
            this.user = user;
            this.contactUri = contactUri;
            this.register = register;
        }
    }

    public static final class Call {
        public final int accountId;
        public final String uri;
        public final boolean incoming;
        public int state;
        public boolean video;
        public boolean hold;
        public boolean conference;
        public final StringBuilder dtmf = new StringBuilder();
        public String transferTarget;

        Call(int accountId, String uri, boolean incoming, boolean video) {
            this.accountId = accountId;
            this.uri = uri;
            this.incoming = incoming;
            this.video = video;
        }
    }

    public static final class Message {
        public final int accountId;
        public final String from;
        public final String to;
        public final String body;
        public final String contentType;

        Message(int accountId, String from, String to, String body, String contentType) {
            this.accountId = accountId;
            this.from = from;
            this.to = to;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private static PJSIPWrapperListener listener;
    private static boolean created;
    private static boolean initialized;
    private static int nextAccountId;
    private static int nextCallId;
    private static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private static final Map<Integer, Call> calls = new LinkedHashMap<>();
    private static final List<Message> messages = new ArrayList<>();
    private static final Set<String> buddies = new HashSet<>();

    private PJSIPWrapper() {
    }

    public static synchronized int create() {
        created = true;
        return 0;
    }

    public static synchronized void setListener(PJSIPWrapperListener l) {
        listener = l;
    }

    public static synchronized int init(Context ctx, int transport, String srvRecordsDomain,
                                        boolean startHidden, boolean flag) {
        if (!created) return PJ_EINVALIDOP;
        initialized = true;
        return 0;
    }

    public static synchronized int main() {
        return initialized ? 0 : PJ_EINVALIDOP;
    }

    /** Hangs up every call still going, drops the accounts and undoes create. */
    public static synchronized int release() {
        for (Map.Entry<Integer, Call> entry : calls.entrySet()) {
            if (entry.getValue().state != CALL_DISCONNECTED) disconnect(entry.getKey(), 200, "OK");
        }
        calls.clear();
        accounts.clear();
        messages.clear();
        buddies.clear();
        created = false;
        initialized = false;
        return 0;
    }

    public static void setOutboundProxy(String[] proxies) {
    }

    public static void setStunServer(String stunServer) {
    }

    public static void setLocalSipPort(int port) {
    }

    public static void setQoSEnabled(boolean enabled) {
    }

    public static void setIceEnabled(boolean enabled) {
    }

    public static void setTurnServer(boolean enabled, String server, String realm, String username, String password) {
    }

    public static void setTransportSecurity(int streamEncryption, int signalling, String certificateFile) {
    }

    public static void setT1Timeout(int t1) {
    }

    public static void setUserAgent(String userAgent) {
    }

    public static void setCodecPriority(String codec, int samplesPerFrame, int priority) {
    }

    public static void setTunnelPort(int port) {
    }

    public static void setTunnelIP(String ip) {
    }

    /** Returns the new account id, or -1 for a malformed URI; a registering account gets 200 at once. */
    public static synchronized int registerAccount(String localUri, String registrarUri, String realm,
                                                   String user, String password, String contactUri,
                                                   boolean flag, boolean register, boolean subscribeMwi) {
        // The realm, password, flag and subscribeMwi are ignored: no credentials are offered to
        // any registrar and no message-waiting subscription is made.
        if (!isSipUri(localUri) || !isSipUri(registrarUri)) return -1;
        int id = nextAccountId++;
        accounts.put(id, new Account(localUri, registrarUri, user, contactUri, register));
        if (register && listener != null) listener.onRegStateChanged(id, 200, "OK");
        return id;
    }

    public static synchronized int removeAccount(int accountId) {
        return accounts.remove(accountId) != null ? 0 : PJ_EINVAL;
    }

    public static synchronized int[] getAccounts() {
        int[] ids = new int[accounts.size()];
        int i = 0;
        for (int id : accounts.keySet()) ids[i++] = id;
        return ids;
    }

    public static synchronized Account getAccount(int accountId) {
        return accounts.get(accountId);
    }

    public static synchronized Call getCall(int callId) {
        return calls.get(callId);
    }

    public static synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public static synchronized boolean isSubscribed(String uri) {
        return buddies.contains(uri);
    }

    /** Returns the new call id, or -1; the remote party rings and answers. */
    public static synchronized int makeCall(int accountId, String uri, boolean video) {
        if (!accounts.containsKey(accountId) || !isSipUri(uri)) return -1;
        int id = nextCallId++;
        Call call = new Call(accountId, uri, false, video);
        calls.put(id, call);
        report(id, call, CALL_CALLING, 0, "CALLING");
        report(id, call, CALL_EARLY, 180, "Ringing");
        confirm(id, call);
        return id;
    }

    /** A remote party calling the account: what the engine would get from the network. */
    public static synchronized int incomingCall(int accountId, String fromUri, boolean video) {
        if (!accounts.containsKey(accountId) || !isSipUri(fromUri)) return -1;
        int id = nextCallId++;
        Call call = new Call(accountId, fromUri, true, video);
        call.state = CALL_INCOMING;
        calls.put(id, call);
        if (listener != null) listener.onIncomingCall(id, fromUri, video);
        return id;
    }

    /** Only an incoming call not yet answered takes an answer; 2xx confirms it, 3xx and up end it. */
    public static synchronized int answerCall(int callId, int code, boolean video) {
        Call call = calls.get(callId);
        if (call == null || !call.incoming || call.state != CALL_INCOMING) return PJ_EINVALIDOP;
        // Any code under 300, even 180 or 183, confirms the call here, whereas pjsip sends a 1xx
        // as a provisional answer and leaves the call ringing.
        if (code >= 300) {
            disconnect(callId, code, code == 486 ? "Busy Here" : "Declined");
        } else {
            call.video = video;
            confirm(callId, call);
        }
        return 0;
    }

    public static synchronized int hangupCall(int callId) {
        Call call = calls.get(callId);
        if (call == null || call.state == CALL_DISCONNECTED) return PJ_EINVAL;
        if (call.state == CALL_CONFIRMED) disconnect(callId, 200, "OK");
        else if (call.incoming) disconnect(callId, 603, "Decline");
        else disconnect(callId, 487, "Request Terminated");
        return 0;
    }

    public static synchronized int dialDTMF(int callId, String digits, int duration) {
        Call call = confirmed(callId);
        if (call == null) return PJ_EINVALIDOP;
        // The digits are only kept on the call and the duration is ignored; no tone is sent in the
        // media or the signalling.
        call.dtmf.append(digits);
        return 0;
    }

    public static synchronized int setCallHold(int callId, boolean hold) {
        Call call = confirmed(callId);
        if (call == null) return PJ_EINVALIDOP;
        call.hold = hold;
        if (listener != null) listener.onMediaStateChanged(callId, hold ? MEDIA_LOCAL_HOLD : MEDIA_ACTIVE);
        return 0;
    }

    public static synchronized int setCallVideo(int callId, boolean video) {
        Call call = confirmed(callId);
        if (call == null) return PJ_EINVALIDOP;
        call.video = video;
        if (listener != null) listener.onVideoModeChanged(callId, video ? 1 : 0);
        return 0;
    }

    public static synchronized int addToConference(int callId) {
        Call call = confirmed(callId);
        if (call == null) return PJ_EINVALIDOP;
        call.conference = true;
        return 0;
    }

    public static synchronized int removeFromConference(int callId) {
        Call call = confirmed(callId);
        if (call == null) return PJ_EINVALIDOP;
        call.conference = false;
        return 0;
    }

    /** Blind transfer: the remote party accepts it and the call ends. */
    public static synchronized int transferCall(int callId, String uri) {
        Call call = confirmed(callId);
        if (call == null) return PJ_EINVALIDOP;
        if (!isSipUri(uri)) return PJSIP_EINVALIDURI;
        call.transferTarget = uri;
        disconnect(callId, 200, "OK");
        return 0;
    }

    /** Attended transfer: the first call's party is put through to the second's, and the first call ends. */
    public static synchronized int transferCalls(int callToBeReplaced, int targetCall) {
        Call call = confirmed(callToBeReplaced);
        Call target = confirmed(targetCall);
        if (call == null || target == null) return PJ_EINVALIDOP;
        // Only the first call ends. The second stays confirmed here, whereas in a real attended
        // transfer its remote party drops it once the new call replaces it.
        call.transferTarget = target.uri;
        disconnect(callToBeReplaced, 200, "OK");
        return 0;
    }

    public static synchronized int sendSMS(int accountId, String body, String to, String from,
                                           String contentType, String contentSubType, String confirmationId) {
        if (!accounts.containsKey(accountId)) return PJ_EINVAL;
        if (!isSipUri(to)) return PJSIP_EINVALIDURI;
        messages.add(new Message(accountId, from, to, body, contentType + "/" + contentSubType));
        // The send is reported at once with status 0 and nothing leaves the device; with pjsip the
        // status comes only when the peer answers the MESSAGE.
        if (listener != null) listener.onMessageSendStatus(to, System.currentTimeMillis(), 0);
        return 0;
    }

    public static synchronized int publishMyPresence(int accountId, int presenceState, String note) {
        Account account = accounts.get(accountId);
        if (account == null) return PJ_EINVAL;
        account.presenceState = presenceState;
        account.presenceNote = note;
        return 0;
    }

    public static synchronized int subscribeForPresence(String uri, boolean subscribe) {
        if (!isSipUri(uri)) return PJSIP_EINVALIDURI;
        // The subscription is only remembered; no buddy state is ever reported for the URI.
        if (subscribe) buddies.add(uri);
        else buddies.remove(uri);
        return 0;
    }

    public static synchronized int sendPresenceSubscribeRequestResponse(int accountId, String uri, boolean accept) {
        Account account = accounts.get(accountId);
        if (account == null) return PJ_EINVAL;
        if (accept) account.watchers.add(uri);
        else account.watchers.remove(uri);
        return 0;
    }

    private static Call confirmed(int callId) {
        Call call = calls.get(callId);
        return (call != null && call.state == CALL_CONFIRMED) ? call : null;
    }

    private static void confirm(int callId, Call call) {
        // pjsip's invite session passes through its connecting state (4) on the way to confirmed,
        // but this stub goes straight to confirmed and never reports it.
        report(callId, call, CALL_CONFIRMED, 200, "OK");
        if (listener != null) listener.onMediaStateChanged(callId, MEDIA_ACTIVE);
    }

    private static void disconnect(int callId, int status, String reason) {
        Call call = calls.get(callId);
        call.conference = false;
        report(callId, call, CALL_DISCONNECTED, status, reason);
    }

    private static void report(int callId, Call call, int state, int status, String reason) {
        call.state = state;
        if (listener != null) listener.onCallStateChanged(callId, state, status, reason);
    }

    /** A "sip:" URI, bare or in a name-addr, with a host; params after ';' and a port are allowed. */
    private static boolean isSipUri(String uri) {
        // Only the "sip:" scheme passes, so a "sips:" URI, which pjsip takes, is refused here.
        int start = (uri != null) ? uri.indexOf("sip:") : -1;
        if (start < 0) return false;
        String rest = uri.substring(start + 4);
        int end = rest.length();
        for (char c : new char[]{'>', ';'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) end = i;
        }
        String host = rest.substring(rest.lastIndexOf('@', end - 1) + 1, end);
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        return host.length() > 0;
    }
}
