/*
 * Passes SIP registration results on to an Activator. Only status 200 raises ON_SIP_REGISTRATION,
 * with no parameters, and the other registration callbacks do nothing.
 */
package obvovan.app.activation;

import com.voipswitch.sip.RegistrationListener;
import com.voipswitch.sip.SipAccount;

/**
 * Tells the activator that the SIP account has registered (status 200).
 */
public class LicenseRegistrationListener implements RegistrationListener {
    final Activator activator;

    public LicenseRegistrationListener(Activator activator) {
        this.activator = activator;
    }

    @Override
    public void onUnregistered(SipAccount sipAccount) {
    }

    @Override
    public void onUnregistering(SipAccount sipAccount) {
    }

    @Override
    public void onRegistered(SipAccount sipAccount) {
    }

    @Override
    public void onRegistering(SipAccount sipAccount) {
    }

    @Override
    public void onRegistrationStatus(SipAccount sipAccount, int statusCode, int extra, String reason) {
        if (statusCode == 200) {
            // No parameters are passed, so an activator that needs a first parameter, as
            // OperatorCodeActivationHandler does, returns false here.
            activator.handleEvent(ActivationEvent.ON_SIP_REGISTRATION);
        }
    }
}
