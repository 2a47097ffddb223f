/*
 * Keeps one SIP stack session and at most one tracked account in static state, checks
 * preconditions before each call into PJSIPWrapper, and turns non-zero status codes or negative
 * ids into SipException. setContext must come first, because broadcast, the user agent and the
 * certificate path all read context. init then stores the transport, installs a SipEventRelay,
 * pushes settings and starts the stack, setting initialized. The call, message and presence
 * methods check that flag and return early when it is false. register replaces the tracked
 * accountId and stores the domain, user and port fields that buildLocalUri reuses; release removes
 * every account and clears initialized. Events come back through SipEventRelay, which writes
 * regState and calls broadcast.
 */
package obvovan.app.service.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.voipswitch.options.StreamEncryptionOption;
import com.voipswitch.options.TransportOption;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;
import com.voipswitch.util.Logger;

import obvovan.app.R;
import obvovan.app.VippieApplication;
import obvovan.app.settings.AppSettings;
import obvovan.app.util.AppVersion;

import java.util.Locale;

/**
 * Wraps access to PJSIPWrapper, does all kinds of prechecks and
 * relays asynch feedback from PJSIPWrapper to the app as broadcast intents
 */
public class PjsipManager {
    // app context
    protected static Context context;

    /**
     * Last registration state reported by SipEventRelay. It is package-private so the relay can
     * write it; registerAccount resets it to -1, and getRegistrationState hides it while no
     * account is held.
     */
    static int regState;
    /**
     * Id of the one account this class tracks; -1 means none, which makeCall rejects and
     * getRegistrationState reports as 0.
     */
    private static int accountId = -1;
    /**
     * Set only after both init and main succeed, and cleared at the start of release.
     */
    private static boolean initialized;
    /**
     * Transport mode stored by init and read by appendTransportParam for every URI built
     * afterwards.
     */
    private static int transport;
    /**
     * These registration values are stored by registerAccount and reused by buildLocalUri for
     * calls and messages; a blank authUser or displayName is held as null.
     */
    private static int port;
    private static String authUser;
    private static String username;
    private static String displayName;
    private static String domain;

    /**
     * setPackage limits delivery to this app's own package; while context is null, before
     * setContext, the intent is dropped without error.
     */
    static void broadcast(Intent intent) {
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Returns PJSIPWrapper.create's int result unchanged, without the SipException mapping used by
     * the other methods.
     */
    public static int createWrapper() {
        return PJSIPWrapper.create();
    }

    /**
     * Order matters: transport and the listener are set, then settings applied, before init and
     * main start the stack. Sets initialized only if both return 0; initialized stays false on
     * failure, and a failing main releases the stack and clears the listener.
     */
    public static synchronized void init(Context ctx) throws SipException {

        // Settings are read once here, and the same AppSettings object is passed down to
        // applySettings.
        AppSettings appSettings = VippieApplication.getSettings();
        int transport = appSettings.getTransportMode();

        Logger.info("SipService: Transport mode: " + TransportOption.getName(transport));

        // Stored before applySettings because setOutboundProxies appends transport parameters
        // through appendTransportParam, which reads this field.
        PjsipManager.transport = transport;

        boolean startHiddenByOEMGoogle = appSettings.isStartHiddenByOem();

        // Passed to init as null; nothing in this method assigns it.
        String srvRecordsDomain = null;

        Logger.debug("PJSIPManager.init: transport=" + TransportOption.getName(transport) + " ,srvRecordsDomain=" + srvRecordsDomain);

        // The relay forwards stack events as broadcasts; the failure path of main and release both
        // set the listener back to null.
        PJSIPWrapper.setListener(new SipEventRelay());

        applySettings(appSettings);

        int error = PJSIPWrapper.init(ctx, transport, srvRecordsDomain, startHiddenByOEMGoogle, false);
        if (error != 0)
            throw new SipException("PJSIPWrapper.init: " + error);

        error = PJSIPWrapper.main();
        if (error != 0) {
            // the stack that init started is released again
            PJSIPWrapper.release();
            PJSIPWrapper.setListener(null);
            throw new SipException("PJSIPWrapper.main(): " + error);
        }

        initialized = true;

    }

    /**
     * Network settings go first, then the user agent, transport security and the T1 timer; each
     * setter logs its value and passes it to the wrapper.
     */
    private static void applySettings(AppSettings appSettings) {
        applyNetworkSettings(appSettings);
        setUserAgent();
        setTransportSecurity(appSettings);
        setT1Timeout(appSettings);
    }

    private static void applyNetworkSettings(AppSettings appSettings) {
        setLocalSipPort(appSettings);
        setOutboundProxies(appSettings);
        setStunServer(appSettings);
        setQosEnabled(appSettings);
        setIceEnabled(appSettings);
        setTurnServer(appSettings);
    }

    /**
     * Normalises each proxy to a SIP URI in place, in the array returned by settings. A bare entry
     * gets the sip: prefix and, for TCP or TLS, the transport parameters; an entry that already
     * starts with sip: is passed unchanged. Example with TLS: proxy.host:5070 becomes
     * sip:proxy.host:5070;lr;transport=tls.
     */
    private static void setOutboundProxies(AppSettings appSettings) {
        String[] proxies = appSettings.getOutboundProxies();

        int i = 0;
        for (String proxy : proxies) {
            if (!proxy.startsWith("sip:")) {
                proxy = appendTransportParam("sip:" + proxy);
            }
            // The index i is kept by hand because the for-each variable cannot write back into the
            // array.
            proxies[i++] = proxy;
            Logger.debug("PJSipManager setOutboundProxy=" + proxy);
        }

        PJSIPWrapper.setOutboundProxy(proxies);
    }

    private static void setStunServer(AppSettings appSettings) {
        String stunServer = appSettings.getStunServer();
        appSettings.getNetworkMode();
        // the ICE option is fixed here, so the default branch always clears the STUN server
        int iceOption = 0;
        switch (iceOption) {
            case 1:
                stunServer = appSettings.getCustomStunServer();
                break;
            case 2:
                break;
            default:
                stunServer = null;
                break;
        }

        // An empty server string from settings is passed to the wrapper as null.
        if (isBlank(stunServer)) stunServer = null;

        Logger.debug("PJSipManager.setStunServer=" + stunServer);
        PJSIPWrapper.setStunServer(stunServer);
    }

    private static void setLocalSipPort(AppSettings appSettings) {
        int port = appSettings.getLocalSipPort();
        Logger.debug("PJSipManager.setLocalSipPort=" + port);
        PJSIPWrapper.setLocalSipPort(port);
    }

    private static void setQosEnabled(AppSettings appSettings) {
        boolean enabled = appSettings.isQosEnabled();
        Logger.debug("PJSipManager.setQoSEnabled=" + enabled);
        PJSIPWrapper.setQoSEnabled(enabled);
    }

    private static void setIceEnabled(AppSettings appSettings) {
        boolean enabled = appSettings.isIceEnabled();
        Logger.debug("PJSipManager.setIceEnabled=" + enabled);
        PJSIPWrapper.setIceEnabled(enabled);
    }

    private static void setTurnServer(AppSettings appSettings) {
        boolean enabled = appSettings.isTurnEnabled();
        String turnServer = appSettings.getTurnServer();
        String realm = appSettings.getTurnRealm();
        String username = appSettings.getTurnUsername();
        String password = appSettings.getTurnPassword();

        // The password itself is not logged; the log shows *** when it is non-null and null
        // otherwise.
        Logger.debug(String.format("PJSipManager.setTurnServer enabled=%b,turnServer=%s,realm=%s,username=%s,password=%s",
                enabled, turnServer, realm, username, password != null ? "***" : null));

        PJSIPWrapper.setTurnServer(enabled, turnServer, realm, username, password);
    }

    /**
     * Passes the encryption option, a fixed signalling mode of 1 and a certificate path. The path
     * is read from settings only for the CERTIFICATE option and needs context to be set; otherwise
     * an empty string is sent.
     */
    private static void setTransportSecurity(AppSettings appSettings) {
        int transportStreamEncryption = appSettings.getTransportStreamEncryption();

        int secureSignallingOptionTo_PJSIP_SIP_STREAM_SECURITY = 1;

        Logger.debug(String.format("PJSIPManager.security transport stream encription: %s, secureSignalMode: %d",
                StreamEncryptionOption.getName(transportStreamEncryption), secureSignallingOptionTo_PJSIP_SIP_STREAM_SECURITY));

        PJSIPWrapper.setTransportSecurity(
                transportStreamEncryption,
                secureSignallingOptionTo_PJSIP_SIP_STREAM_SECURITY,
                (transportStreamEncryption == StreamEncryptionOption.CERTIFICATE) ? appSettings.getCertificateFile(context).getAbsolutePath() : ""
        );
    }

    private static void setT1Timeout(AppSettings appSettings) {
        int t1Timeout = appSettings.getT1Timeout();

        Logger.debug("PJSIPManager setting T1 timeout: " + t1Timeout);

        PJSIPWrapper.setT1Timeout(t1Timeout);

        Logger.debug("PJSIPManager set T1 timeout");
    }

    /**
     * The user agent has the form AppName/versionName (Android release)Model, built from the app
     * name resource, the app version and the Build fields.
     */
    private static void setUserAgent() {
        String customUserAgent = "";
        String userAgent;
        if (!customUserAgent.equals(""))
            userAgent = customUserAgent;
        else
            userAgent = context.getString(R.string.app_name)
                    + '/' + AppVersion.getVersionName()
                    + " (Android " + Build.VERSION.RELEASE
                    + ")" + Build.MODEL;

        Logger.debug("PJSIPManager.init: userAgent=" + userAgent);
        PJSIPWrapper.setUserAgent(userAgent);
    }

    /**
     * A second call only logs. initialized is cleared first, so even a failing release leaves the
     * manager uninitialized, and the guarded methods are ignored until init runs again.
     */
    public static synchronized void release() throws SipException {

        if (!initialized) {
            Logger.info("PJSIPManager release ignored - already released");
            return;
        }

        initialized = false;

        // Removes every account the wrapper lists; this also resets accountId to -1 when the
        // tracked account is among them.
        removeAllAccounts();

        int error = PJSIPWrapper.release();
        // The listener is cleared before the error check, so the relay is detached even when
        // release reports an error.
        PJSIPWrapper.setListener(null);
        if (error != 0)
            throw new SipException("PJSIPWrapper.release(): " + error);
    }

    /**
     * Replaces the tracked account with a new one, and does nothing before init. When the wrapper
     * returns a negative id it throws and leaves accountId negative, so makeCall refuses to dial.
     */
    public static synchronized void register(String uname,
                                             String password,
                                             String domain,
                                             int port,
                                             String authUser,
                                             String displayName,
                                             boolean reg,
                                             boolean subscribeMwi) throws SipException {

        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring register");
            return;
        }


        // Drops the previous account first so this class tracks at most one; removeAccount ignores
        // a negative id.
        removeAccount(accountId);

        // Network mode is read from the settings as they stand before the reload below; mode 1
        // sends port 0 to registerAccount instead of the given port.
        int networkMode = VippieApplication.getSettings().getNetworkMode();

        VippieApplication.loadSettings();

        accountId = registerAccount(uname, password,
                domain, networkMode == 1 ? 0 : port,
                authUser, displayName, reg, subscribeMwi);

        Logger.debug("PJSIPManager: register: id=" + accountId);

        if (accountId < 0)
            throw new SipException("PJSIPWrapper.register(): accountId=" + accountId);
    }

    public static synchronized void unregister() {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring unregister");
            return;
        }

        removeAccount(accountId);
    }

    /**
     * Returns -1 without throwing before init. Throws when no account is held or when the wrapper
     * returns a negative call id.
     */
    public static synchronized int makeCall(String outputUri, boolean video) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring call");
            return -1;
        }

        if (accountId < 0) {
            throw new SipException("PJSIPWrapper.makeCall: Account not registered");
        }

        Logger.debug(String.format("PJSIPManager make call - number: %s", outputUri));

        // outputUri is used as given, with only the transport parameters appended.
        String calledUri = toSipUri(outputUri);

        Logger.debug(String.format("PJSIPManager make call - uri: %s", calledUri));

        int callId = PJSIPWrapper.makeCall(accountId, calledUri, video);
        if (callId < 0)
            throw new SipException("PJSIPWrapper.makeCall: callId=" + callId);

        return callId;
    }

    public static synchronized void hangupCall(int callId) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring release call");
            return;
        }

        // A negative id, such as the -1 that SipServiceImpl.makeCall returns on failure, is logged
        // and not sent to the wrapper.
        if (callId < 0) {
            Logger.warn("PJSIPManager releasing call with id < 0 ignored");
        } else {
            int error = PJSIPWrapper.hangupCall(callId);
            if (error != 0)
                throw new SipException("PJSIPWrapper.makeCall: status=" + error);
        }
    }

    public static synchronized void acceptCall(int callId, boolean isVideoOfferAccepted) throws SipException {

        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring accept call");
            return;
        }
        if (callId < 0) {
            Logger.warn("PJSIPManager answering call with id < 0 ignored");
        } else {
            // 200 is the SIP OK response; the flag tells the wrapper whether a video offer is
            // accepted.
            answerCall(callId, 200, isVideoOfferAccepted);
        }
    }

    public static synchronized void rejectCall(int callId) throws SipException {

        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring reject call");
            return;
        }

        if (callId < 0) {
            Logger.warn("PJSIPManager rejecting call with id < 0 ignored");
        } else {
            // 486 is the SIP Busy Here response; video is never accepted on a reject.
            answerCall(callId, 486, false);
        }
    }

    /**
     * Sends the given SIP response code for callId and maps a non-zero status to SipException.
     */
    private static synchronized void answerCall(int callId, int code, boolean isVideoOfferAccepted) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring answer call");
            return;
        }

        int error = PJSIPWrapper.answerCall(callId, code, isVideoOfferAccepted);
        if (error != 0)
            throw new SipException("PJSIPWrapper.answerCall: status=" + error);
    }

    public static synchronized void dialDtmf(int callId, String digits, int duration) throws SipException {

        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring dial DTMF");
            return;
        }

        int error = PJSIPWrapper.dialDTMF(callId, digits, duration);
        if (error != 0)
            throw new SipException("PJSIPWrapper.dialDTMF: status=" + error);
    }

    public static void setCallHold(int callId, boolean hold) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring call hold");
            return;
        }

        int error = PJSIPWrapper.setCallHold(callId, hold);
        if (error != 0)
            throw new SipException("PJSIPWrapper.setCallHold: status=" + error);
    }

    public static void setCallVideo(int callId, boolean isVideo) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring call set video");
            return;
        }

        int error = PJSIPWrapper.setCallVideo(callId, isVideo);
        if (error != 0)
            throw new SipException("PJSIPWrapper.setCallVideo: status=" + error);
    }

    public static synchronized void addToConference(int callId) {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring add to conference");
            return;
        }

        PJSIPWrapper.addToConference(callId);
    }

    public static synchronized void removeFromConference(int callId) {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring remove from conference");
            return;
        }

        PJSIPWrapper.removeFromConference(callId);
    }

    /**
     * The target number goes through toSipUri, so it gets the same transport parameters as
     * makeCall.
     */
    public static void transferCall(int callId, String number) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring transfer call");
            return;
        }

        int error = PJSIPWrapper.transferCall(callId, toSipUri(number));
        if (error != 0)
            throw new SipException("PJSIPWrapper.transferCall: status=" + error);
    }

    public static synchronized void transferCalls(int callToBeReplaced, int targetCall) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring transfers calls");
            return;
        }

        int error = PJSIPWrapper.transferCalls(callToBeReplaced, targetCall);
        if (error != 0)
            throw new SipException("PJSIPWrapper.transferCalls: status=" + error);
    }

    public static void sendMessage(String text, String uri, String contentType, String contentSubType, String confirmationId) throws SipException {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - send message");
            return;
        }
        // The From URI is built from the fields stored by the last registerAccount.
        final String from = buildLocalUri();
        // A one-character text gets a trailing space, so "k" is sent as "k "; text of any other
        // length goes unchanged.
        final String body = (text.length() != 1) ? text : text + " ";
        String to = toSipUri(uri);

        // Only the text length is logged, not its content.
        Logger.debug(String.format("PJSIPManager - send message - uri: %s from: %s number: %s message: %d char(s) confirmationId: %s",
                to, from, uri, (text != null) ? text.length() : -1, confirmationId));

        int status = PJSIPWrapper.sendSMS(accountId, body, to, from, contentType, contentSubType, confirmationId);

        Logger.debug(String.format("PJSIPWrapper sendSMS - status: %d uri: %s", status, to));

        if (status != 0) throw new SipException("PJSIPWrapper.sendMessage: status=" + status);
    }

    public static synchronized void setCodecPriority(String codec, int samplesPerFrame, int priority) {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring set codec priority");
            return;
        }

        PJSIPWrapper.setCodecPriority(codec, samplesPerFrame, priority);
    }

    /**
     * Unlike most methods here, the tunnel setters skip the initialized check and can be called
     * before init.
     */
    public static synchronized void setTunnelPort(int port) {
        PJSIPWrapper.setTunnelPort(port);
    }

    public static synchronized void setTunnelIp(String ip) {
        PJSIPWrapper.setTunnelIP(ip);
    }

    /**
     * Returns -1 before init; otherwise it returns the wrapper's result for the tracked account.
     */
    public static synchronized int publishPresence(int presenceState, String note) {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring publishMyPresence");
            return -1;
        }

        return PJSIPWrapper.publishMyPresence(accountId, presenceState, note);
    }

    public static synchronized int subscribeForPresence(String uri, boolean isSubscribe) {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring subscribeForPresence");
            return -1;
        }

        return PJSIPWrapper.subscribeForPresence(uri, isSubscribe);
    }

    public static synchronized int sendPresenceSubscribeResponse(String uri, boolean accept) {
        if (!initialized) {
            Logger.warn("PJSIPManager not inited - ignoring sendPresenceSubscribeRequestResponse");
            return -1;
        }

        return PJSIPWrapper.sendPresenceSubscribeRequestResponse(accountId, uri, accept);
    }

    /**
     * Stores the registration fields, builds the local, registrar and contact URIs from them, and
     * registers; returns the wrapper's account id, which is negative on failure.
     */
    private static int registerAccount(String username, String password,
                                       String srvRecordDomain, int port,
                                       String authorizationUser, String displayName, boolean register, boolean subscribeMwi) {

        PjsipManager.domain = srvRecordDomain;
        PjsipManager.username = username;
        PjsipManager.displayName = displayName;
        PjsipManager.authUser = authorizationUser;
        PjsipManager.port = port;

        // With a blank display name the local URI carries no quoted name; a blank auth user falls
        // back to username in the call below.
        if (isBlank(PjsipManager.displayName)) PjsipManager.displayName = null;
        if (isBlank(PjsipManager.authUser)) PjsipManager.authUser = null;

        String localUri = buildLocalUri();
        String registrarUri;
        // The port is written into the URI only when it differs from 5060, the default SIP port.
        // Example with TCP and port 5080: sip:host:5080;lr;transport=tcp. With 5060 the same host
        // gives sip:host;lr;transport=tcp.
        if (PjsipManager.port != 5060) {
            registrarUri = appendTransportParam(String.format(Locale.US, "sip:%s:%d", PjsipManager.domain, PjsipManager.port));
        } else {
            registrarUri = appendTransportParam(String.format(Locale.US, "sip:%s", PjsipManager.domain));
        }
        String contactUri = registrarUri + ";hide";

        // Reset so getRegistrationState reports -1 until the relay delivers the first state for
        // the new account.
        regState = -1;

        Logger.debug(String.format("SIP register: uri=%s reguri=%s", localUri, registrarUri));

        return PJSIPWrapper.registerAccount(localUri,
                registrarUri,
                "*",
                PjsipManager.authUser != null ? PjsipManager.authUser : PjsipManager.username,
                password,
                contactUri,
                true,
                register, subscribeMwi);
    }

    /**
     * The parameter shadows the field. The field is reset only when it names the same account, so
     * removing another id leaves the tracked one intact.
     */
    private static void removeAccount(final int accountId) {
        if (accountId < 0) return;

        if (PjsipManager.accountId == accountId) PjsipManager.accountId = -1;

        // The wrapper's status is only logged; a failure does not throw.
        Logger.debug("PJSIPManager: removeAccount: id=" + accountId + " status=" + PJSIPWrapper.removeAccount(accountId));
    }

    private static void removeAllAccounts() {
        for (int id : PJSIPWrapper.getAccounts()) {
            removeAccount(id);
        }
    }

    /**
     * Adds only the transport parameters; unlike setOutboundProxies it does not prefix sip:.
     */
    private static String toSipUri(String outputUri) {

        return appendTransportParam(outputUri);
    }

    /**
     * Uses the same 5060 rule as the registrar URI. With display name Desk and port 5080 it gives
     * "Desk" <sip:user@host:5080>; with no display name and port 5060 it gives sip:user@host.
     */
    private static String buildLocalUri() {
        String host;
        if (port != 5060) {
            host = domain + ":" + port;
        } else {
            host = domain;
        }
        return (displayName != null) ? String.format("\"%s\" <sip:%s@%s>", displayName, username, host) :
                String.format("sip:%s@%s", username, host);
    }

    private static boolean isBlank(String str) {
        return (str == null) || str.equals("");
    }

    /**
     * Returns 0 while no account is held. Otherwise it returns -1 right after registerAccount,
     * then whatever state the relay last reported.
     */
    public static int getRegistrationState() {
        return accountId < 0 ? 0 : regState;
    }

    /**
     * TCP and TLS add loose routing (lr) plus the transport name; any other mode leaves the URI
     * unchanged.
     */
    private static String appendTransportParam(String uri) {
        switch (transport) {
            case TransportOption.TCP:
                uri += ";lr;transport=tcp";
                break;
            case TransportOption.TLS:
                uri += ";lr;transport=tls";
                break;
            default:
                break;
        }
        return uri;
    }

    /**
     * Synchronized like init and release, so it sees their latest write to the flag.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
