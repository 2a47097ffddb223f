/*
 * Requests a licence activation from the server once SIP registration is reported, and reacts to a
 * failed activation by unregistering SIP and warning the user. Both constructors install a
 * LicenseActivationListener, which receives the activation result and calls reportActivationError
 * on failure; that method then attaches a SipRegistrationCallback to the account. The username
 * check flag only changes whether the login is added to the activation URL.
 */
package obvovan.app.activation;

import android.content.Context;
import android.os.Build;

import com.voipswitch.sip.SipAccount;
import com.voipswitch.sip.SipHelper;
import com.voipswitch.util.Logger;

import obvovan.app.R;
import obvovan.app.VippieApplication;

/**
 * Activation handler that checks the licence after SIP registration.
 */
public class LicenseActivationHandler2 extends ActivationHandlerBase {

    public LicenseActivationHandler2() {
        super(false);
        setCallback(new LicenseActivationListener(this));
    }

    public LicenseActivationHandler2(boolean checkUsername) {
        super(checkUsername);
        setCallback(new LicenseActivationListener(this));
    }

    @Override
    public boolean isActivated() {
        return super.isActivated();
    }

    @Override
    public boolean handleEvent(ActivationEvent event, String... params) {
        // All other events are ignored, and true is returned whatever the event.
        if (ActivationEvent.ON_SIP_REGISTRATION.equals(event)) {
            isUserMatching();
        }
        return true;
    }

    /**
     * Requests the licence activation unless already activated.
     */
    private void isUserMatching() {
        // Once activated, later registrations send no further request.
        if (!isActivated()) {
            activate(buildActivationUrl(), false);
        }
    }

    /**
     * @return licence activation URL, with the login appended when the
     *         username is checked
     */
    private String buildActivationUrl() {
        String device = VippieApplication.getDeviceIdentifier();
        // When the application reports no device identifier, the hardware serial number is sent as
        // the imei parameter instead.
        if (device == null) {
            device = android.os.Build.SERIAL;
        }
        String url = String
                .format(getServerUrl()
                        + "?f=license&imei=%s&provider=%s&system=Android&id=3&iac=%s",
                        device, "vshop", computeCode("vshop"));
        // Only with the username check enabled is the login added, giving a URL ending in
        // ...&iac=<code>&login=<login>.
        if (checkUsername) {
            url += "&login=" + VippieApplication.getConfiguration().getLogin();
        }
        return url;
    }

    /**
     * Re-registers the SIP account and tells the user that activation failed
     */
    final void reportActivationError() {
        try {
            SipHelper sipHelper = VippieApplication.getSipHelper();
            // Nothing happens when SIP is neither registered nor registering, and any exception in
            // this path is only logged.
            if (sipHelper.isRegistered() || sipHelper.isRegistering()) {
                VippieApplication.unregisterSip();
                SipAccount sipAccount = sipHelper.getAccount();
                sipAccount.addCallback(new SipRegistrationCallback(this, sipAccount));
                Context ctx = VippieApplication.getContext();
                String msg = String.format(ctx.getText(R.string.toast_cannot_activate).toString(),
                        ctx.getText(R.string.app_name).toString());
                VippieApplication.showToast(msg);
            }
        } catch (Exception exc) {
            Logger.error(exc);
        }
    }

}
