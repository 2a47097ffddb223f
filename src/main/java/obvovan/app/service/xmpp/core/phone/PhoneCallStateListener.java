/*
 * Maps Android call states onto XMPP presence through PhoneStateHandler: an idle phone restores
 * available, and an off-hook or ringing phone sets busy.
 */
package obvovan.app.service.xmpp.core.phone;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallStateListener extends PhoneStateListener
{
    final PhoneStateHandler manager;

    PhoneCallStateListener(PhoneStateHandler manager) {
        this.manager = manager;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                manager.setAvailablePresence();
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
            // Ringing already counts as busy before the call is answered; any other state changes
            // nothing.
            case TelephonyManager.CALL_STATE_RINGING:
                manager.setBusyPresence();
                break;

            default:
                break;
        }
    }
}
