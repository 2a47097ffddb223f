/*
 * Switches XMPP presence to busy while a SIP or phone call is active and back afterwards. The
 * constructor registers a SipPresenceListener with the SIP engine and a PhoneCallStateListener
 * with the telephony service. Both listeners call setBusyPresence or setAvailablePresence, which
 * apply one presence code across the manager's account handlers. busyByCall records which accounts
 * this class made busy, so the end of a call restores them. unregisterListeners detaches both
 * event sources.
 */
package obvovan.app.service.xmpp.core.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.voipswitch.sip.SipEngine;
import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.core.AccountHandler;
import obvovan.app.service.xmpp.core.XmppAccountManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Phone state listeners responsible for changing xmpp presence when sip is busy or when in phone call
 */

public class PhoneStateHandler
{
    private final XmppAccountManager xmppManager;

    private SipEngine sipService;

    private TelephonyManager telephonyManager;

    private SipPresenceListener sipListener = null;

    private PhoneCallStateListener phoneListener = null;

    /** The accounts that a call made busy; the account keeps the busy presence it sent. */
    private final Set<XmppAccount> busyByCall = Collections.synchronizedSet(new HashSet<XmppAccount>());

    public PhoneStateHandler(XmppAccountManager manager){
        this.xmppManager = manager;

        // register listeners
        sipListener = new SipPresenceListener(this);
        sipService = VippieApplication.getServiceManager().getSipEngine();
        sipService.addListener(sipListener);

        telephonyManager = (TelephonyManager)VippieApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneCallStateListener(this);
        // Only call state changes are listened for; unregisterListeners undoes this with
        // LISTEN_NONE.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    final void setBusyPresence(){
        applyPresence(5);
    }

    final void setAvailablePresence(){
        applyPresence(2);
    }

    private void applyPresence(int presence){
        for (Map.Entry<XmppAccount, AccountHandler> entry : xmppManager.getAccountHandlers().entrySet()){
            final AccountHandler handler = entry.getValue();

            // only accounts currently in presence 2 or 3, or made busy by the call that ends, get
            // the new presence
            boolean madeBusy = presence == 2 && busyByCall.remove(entry.getKey());
            switch (madeBusy ? 2 : entry.getKey().getPresence()){
                case 2:
                case 3:
                    try{
                        handler.sendPresence(presence, null);
                        // Only a successful busy send is recorded; a failed send leaves the
                        // account out of the set.
                        if (presence == 5) {
                            busyByCall.add(entry.getKey());
                        }
                    }
                    catch (XmppException ex){
                        Logger.debug("XmppOnPhoneStateListeners.changeMyPresenceOn Problem with sending presence", ex);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Detaches from both event sources registered in the constructor, after which calls no longer
     * change presence.
     */
    public void unregisterListeners(){
        sipService.removeListener(sipListener);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
}
