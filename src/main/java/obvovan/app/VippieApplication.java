package obvovan.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.voipswitch.call.CallStateNotifier;
import com.voipswitch.data.MessageStore;
import com.voipswitch.sip.SipEngine;
import com.voipswitch.sip.SipException;
import com.voipswitch.sip.SipHelper;
import com.voipswitch.util.Logger;

import obvovan.app.activation.LicenseActivationHandler2;
import obvovan.app.activation.LicenseRegistrationListener;
import obvovan.app.messages.ChatMessage;
import obvovan.app.service.xmpp.XmppAccountService;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.core.XmppAccountManager;
import obvovan.app.service.xmpp.core.XmppManager;
import obvovan.app.service.xmpp.core.XmppService;
import obvovan.app.settings.AppSettings;
import obvovan.app.settings.Configuration;
import obvovan.app.sip.CallLogStore;
import obvovan.app.sip.SipManager;

import java.util.Date;

/**
 * The application object: creates the app's services and hands them out.
 */
public class VippieApplication extends Application {

    /**
     * Set in onCreate. Before then, this and every static field below except xmppManager read as
     * null.
     */
    private static VippieApplication instance;

    public static VippieApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Created when the class loads, before onCreate, unlike the other services here.
     */
    private static final XmppManager xmppManager = new XmppManager();

    public static XmppManager getXmppManager() {
        return xmppManager;
    }

    public static XmppAccountService getXmppService() {
        return XmppAccountManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else: ActiveSession.getDatabase, used on the next lines, reaches the
        // context through this field.
        instance = this;
        configuration = new Configuration(this);
        messageStore = new MessageStore(ActiveSession.getDatabase());
        // Must come before the next two lines, since getSipService reads sipManager.
        sipManager = new SipManager(this);
        activator = new LicenseActivationHandler2();
        // Added before sipManager.start, so the listener is in place before the engine runs.
        getSipService().addRegistrationListener(new LicenseRegistrationListener(activator));
        sipManager.start();
        callLog = new CallLogStore(this);
        startService(new Intent(this, XmppService.class));
    }

    /**
     * Sends a chat message to the jid through the XMPP account with the given id and keeps it in
     * the message store as sent (status 1, folder "sent").
     */
    public void sendMessage(String jid, String text, long accountId) {
        try {
            getXmppService().sendMessage(new XmppMessage(jid, text), accountId);
            // Reached only when sending did not throw, so a failed message is logged and never
            // stored.
            messageStore.addMessage(new ChatMessage(-1L, 1, jid, text, new Date(), 1, "sent", -1L));
        } catch (XmppException e) {
            Logger.error("Sending message failed: " + e.getMessage());
        }
    }

    private static MessageStore messageStore;

    /** The message store, kept in the app's database. */
    public static MessageStore getMessageStore() {
        return messageStore;
    }

    private static AppSettings settings;

    /** The SIP engine's settings, loaded on first use. */
    public static synchronized AppSettings getSettings() {
        // Synchronized with loadSettings, so concurrent first calls create a single AppSettings.
        if (settings == null) loadSettings();
        return settings;
    }

    /** Reads the settings again from the default shared preferences. */
    public static synchronized void loadSettings() {
        // Replaces the object; callers that kept the previous instance keep reading that one.
        settings = new AppSettings(instance);
    }

    private static Configuration configuration;

    private static LicenseActivationHandler2 activator;

    /**
     * @return the configuration, with the settings
     */
    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * @return the device's id, or null when it has none (Context.getDeviceId()
     *         is the virtual device's number since API 34, hence the fuller name)
     */
    public static String getDeviceIdentifier() {
        // Throws NullPointerException if called before onCreate has set instance.
        return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the licence activator, checking the licence on SIP registration
     */
    public static LicenseActivationHandler2 getActivator() {
        return activator;
    }

    private static SipManager sipManager;

    private static CallLogStore callLog;

    /** The SIP client, handed out as the SIP manager and the service manager. */
    public static SipManager getSipManager() {
        return sipManager;
    }

    /**
     * Returns the same object as getSipManager.
     */
    public static SipManager getServiceManager() {
        return sipManager;
    }

    /** The SIP engine: its registration and call listeners. */
    public static SipEngine getSipService() {
        // This and the next two getters go through sipManager and throw NullPointerException
        // before onCreate.
        return getSipManager().getSipEngine();
    }

    public static SipHelper getSipHelper() {
        return getSipManager().getSipHelper();
    }

    public static CallStateNotifier getCallStateNotifier() {
        return getSipManager().getCallStateNotifier();
    }

    /** Sends the SIP account's unregister request. */
    public static void unregisterSip() throws SipException {
        // A SipException from the account's unregister is passed on to the caller, not caught.
        getSipHelper().getAccount().unregister();
    }

    public static CallLogStore getCallLog() {
        return callLog;
    }

    public static void showToast(final String message) {
        // Posted to the main looper, so this can be called from any thread. The toast uses the
        // application object as its context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
