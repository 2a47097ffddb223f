/*
 * XMPP connection that logs in to Facebook chat with the X-FACEBOOK-PLATFORM SASL mechanism. The
 * mechanism is registered once, when the class loads, and placed first in Smack's preference list.
 * Login then uses the app id and the account's access token instead of a password.
 */
package obvovan.app.service.xmpp.facebook;

import com.voipswitch.xmpp.facebook.SASLXFacebookPlatformMechanism;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.connection.asmack.AsmackConnection;

public class FacebookConnection extends AsmackConnection {

    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String EXTENSION_NAME = "X-FACEBOOK-PLATFORM";

    private XmppAccount account;

    static {
        // register a custom SASL mechanism
        SASLAuthentication.registerSASLMechanism(EXTENSION_NAME, SASLXFacebookPlatformMechanism.class);
        // put the registered SASL mechanism at the first position
        SASLAuthentication.supportSASLMechanism(EXTENSION_NAME, 0);
    }

    public FacebookConnection(XmppAccount account) {
        this.account = account;
    }

    @Override
    protected void login() throws XMPPException {

        // Picks a random resource from 0 to 999. For example, a random value of 0.4271 times 1000
        // gives 427.
        String resource = Integer.toString((int) (Math.random() * 1000));

        // The app id and access token take the username and password positions of a normal Smack
        // login.
        getXmppConnection().login(APP_ID, account.getAccessToken(), resource);
    }
}
