package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppError;

/**
 * Maps connection lifecycle callbacks onto the owner's listener set; a closed-on-error connection
 * is reported as XmppError code 9.
 */
class AsmackConnectionListener implements d.b.a.i {

    final AsmackConnection owner;

    AsmackConnectionListener(AsmackConnection owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        Logger.warn("XMPP asmack - connection closed");
        // A plain close is forwarded through onConnected, not through an error callback.
        owner.listeners.onConnected(owner);
    }

    @Override
    public void a(Exception e) {
        Logger.warn(String.format(
                "XMPP asmack - connection closed on error: %s", e));
        owner.listeners.onError(owner, new XmppError(9));
    }

    @Override
    public void b() {
        Logger.debug("XMPP asmack - reconnection successful");
    }
}
