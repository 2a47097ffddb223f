package obvovan.app.service.xmpp.core;

import obvovan.app.ActiveSession;
import obvovan.app.service.xmpp.XmppAccountService;

/**
 * Starts the account manager for a session and shuts it down, as XmppService asks.
 */
public class XmppManager {

    public void start(ActiveSession session) {
        XmppAccountService service = XmppAccountManager.getInstance();
        service.initialize(ActiveSession.getDatabase());
        // Accounts are registered only after initialize has given the manager its database.
        service.registerAccounts();
    }

    public void stop() {
        XmppAccountManager.getInstance().shutdown();
    }
}
