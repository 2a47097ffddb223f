/*
 * SIP callback attached by LicenseActivationHandler2 after it unregisters on a failed activation;
 * after the default handling of a call result it asks the account to retry the failed item, if
 * there is one.
 */
package obvovan.app.activation;

import com.voipswitch.sip.SendClickListener;
import com.voipswitch.sip.SipAccount;
import com.voipswitch.sip.SipCallback;
import com.voipswitch.sip.SipException;
import com.voipswitch.util.Logger;

/**
 * Retries the failed item on the SIP account after the result arrives.
 */
class SipRegistrationCallback extends SipCallback {

    final LicenseActivationHandler2 owner;
    final SipAccount sipAccount;

    SipRegistrationCallback(LicenseActivationHandler2 owner, SipAccount sipAccount) {
        this.owner = owner;
        this.sipAccount = sipAccount;
    }

    @Override
    public void onCallResult(SendClickListener[] succeedCalls, SendClickListener failedCall) {
        super.onCallResult(succeedCalls, failedCall);
        if (failedCall != null) {
            try {
                // A SipException from the retry is only logged, so no further retry is made.
                sipAccount.retry(failedCall);
            } catch (SipException exc) {
                Logger.error(exc);
            }
        }
    }
}
