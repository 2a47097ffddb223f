/*
 * Turns SIP call and session events into presence changes through PhoneStateHandler: ringing,
 * connected calls and started sessions set busy, while ended calls and sessions restore available.
 */
package obvovan.app.service.xmpp.core.phone;

import com.voipswitch.sip.SipCall;
import com.voipswitch.sip.SipListenerAdapter;
import com.voipswitch.sip.SipSession;

class SipPresenceListener extends SipListenerAdapter
{
    final PhoneStateHandler manager;

    SipPresenceListener(PhoneStateHandler manager) {
        this.manager = manager;
    }

    /**
     * Creating a call changes nothing; busy waits until the call rings or connects.
     */
    @Override
    public void onCallCreated(SipCall event) {
    }

    @Override
    public void onCallRinging(SipCall event) {
        manager.setBusyPresence();
    }

    @Override
    public void onCallConnected(SipCall event) {
        manager.setBusyPresence();
    }

    @Override
    public void onCallEnded(SipCall event) {
        manager.setAvailablePresence();
    }

    @Override
    public void onSessionStarted(SipSession event) {
        manager.setBusyPresence();
    }

    @Override
    public void onSessionEnded(SipSession event) {
        manager.setAvailablePresence();
    }
}
