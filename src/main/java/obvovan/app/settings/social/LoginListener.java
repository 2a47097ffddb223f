package obvovan.app.settings.social;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.voipswitch.util.Logger;

/**
 * Listens for login callback.
 */
class LoginListener implements DialogListener {

    /** Reference to owning component (FacebookLoginHelper). */
    final FacebookLoginHelper owner;

    /**
     * Constructs component and stores reference to owner component.
     * 
     * @param owner
     *            Reference to owning component.
     */
    LoginListener(FacebookLoginHelper owner) {
        this.owner = owner;
    }

    /**
     * Called if login failed.
     */
    @Override
    public void onFacebookError(FacebookError e) {
        // A failed login is only logged. The account is left unchanged and no profile callback
        // runs.
        Logger.warn(e.getMessage());
    }

    /**
     * Called if login failed.
     */
    @Override
    public void onError(DialogError e) {
        Logger.warn(e.getMessage());
    }

    /**
     * Called if login OK.
     */
    @Override
    public void onComplete(Bundle values) {
        // Token and expiry are read from the session object, not from the values bundle.
        String accessToken = owner.facebook.getAccessToken();
        long accessExpires = owner.facebook.getAccessExpires();

        owner.account.setAccessToken(accessToken);
        owner.account.setAccessExpires(accessExpires);

        // The profile request is asynchronous. When this returns, the account holds only the token
        // and expiry.
        requestProfile();

        Logger.debug("Facebook: login completed!");
    }

    /**
     * Called on cancel.
     */
    @Override
    public void onCancel() {

    }
    
    /**
     * Requests user name and avatar picture.
     */
    private void requestProfile() {
        Bundle params = new Bundle();
        // Name and picture are asked for. The id comes back in the response as well.
        params.putString("fields", "name, picture");

        owner.asyncRunner.request("me", params, new ProfileRequestListener(this));
    }

}
