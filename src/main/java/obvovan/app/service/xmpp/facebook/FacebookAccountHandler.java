/*
 * Account handler for Facebook accounts. It keeps the base registration and connection logic and
 * replaces only how presence is sent.
 */
package obvovan.app.service.xmpp.facebook;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.connection.ConnectionControl;
import obvovan.app.service.xmpp.core.AccountHandler;
import obvovan.app.service.xmpp.core.BroadcasterHolder;

public class FacebookAccountHandler extends AccountHandler {

    public FacebookAccountHandler(XmppAccount account, ConnectionControl connector,
            BroadcasterHolder listener) {
        super(account, connector, listener);
    }

    @Override
    public void setPresence(int presence, String statusMsg) throws XmppException {
        synchronized (lock) {
            checkConnected();

            try {
                // Submits a FacebookPresence command, which posts a non-empty status to the user's
                // feed instead of sending a plain XMPP presence. getAccount takes the same lock
                // again, which is safe because Java monitors are reentrant.
                FacebookPresence fbPresence = new FacebookPresence(getAccount(), presence, statusMsg);
                commander.submit(fbPresence);
            } catch (Exception e) {
                Logger.exception(e);
            }

        }

    }
}
