package obvovan.app.service.xmpp.facebook;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.command.PresenceCommand;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

/**
 * Presence command that posts a non-empty status message to the user's feed through the Graph API.
 */
public class FacebookPresence extends PresenceCommand {

    public FacebookPresence(XmppAccount account, int presence, String statusMsg) {
        super(account, presence, statusMsg);
    }

    @Override
    public void execute(XmppClient client, XmppEventBroadcaster callback) {
        Logger.info(String.format(
                "Facebook connection - sending presence: %d status: %s", presenceType, statusText));

        final String appId = "YOUR_FACEBOOK_APP_ID";
        Facebook facebook = new Facebook(appId);
        // The expiry and access token both come from the account, so isSessionValid depends on
        // the values stored there.
        facebook.setAccessExpires(getAccount().getAccessExpires());
        facebook.setAccessToken(getAccount().getAccessToken());

        if (facebook.isSessionValid()) {
            // post the status message to the user's feed
            if (statusText != null && !statusText.equals("")) {

                AsyncFacebookRunner async = new AsyncFacebookRunner(facebook);
                Bundle params = new Bundle();
                params.putString("message", statusText);

                // The request is asynchronous; FacebookPostCallback reports the result on
                // completion.
                async.request(
                        "me/feed", params, "POST", new FacebookPostCallback(this, callback), null);
            } else {
                // An empty or null status makes no request and goes straight to the onPresenceSent
                // callback.
                callback.onPresenceSent(getAccount(), presenceType, statusText);
            }
        } else {
            // With an invalid session, no callback fires at all.
            Logger.warn("Seems that session token has expited!");
        }
    }

    @Override
    public String toString() {
        return String.format("Presence: %d Status: %s", this.presenceType, this.statusText);
    }

}
