package obvovan.app.activation;

import obvovan.app.VippieApplication;
import obvovan.app.api.ActivationResult;
import obvovan.app.util.ActivationFeedback;

/**
 * Reacts on the licence activation result.
 */
class LicenseActivationListener implements ActivationCallback {

    final LicenseActivationHandler2 owner;

    LicenseActivationListener(LicenseActivationHandler2 owner) {
        this.owner = owner;
    }

    /**
     * Success shows user feedback; failure goes to the owner, which unregisters SIP and shows a
     * toast.
     */
    @Override
    public void onResult(boolean result, ActivationResult response) {
        /*
         * Activated: give feedback to the user, otherwise report the failure
         */
        if (result) {
            ActivationFeedback.show(VippieApplication.getContext());
        } else {
            owner.reportActivationError();
        }
    }
}
