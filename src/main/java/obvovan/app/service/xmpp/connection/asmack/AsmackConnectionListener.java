package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppError;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Maps connection lifecycle callbacks onto the owner's listener set; a connection that the server
 * closes, plainly or on an error, is reported as XmppError code 9.
 */
class AsmackConnectionListener implements ConnectionListener {

    final AsmackConnection owner;

    AsmackConnectionListener(AsmackConnection owner) {
        this.owner = owner;
    }

    @Override
    public void connectionClosed() {
        Logger.warn("XMPP asmack - connection closed");
        owner.listeners.onError(owner, new XmppError(9));
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Logger.warn(String.format(
                "XMPP asmack - connection closed on error: %s", e));
        owner.listeners.onError(owner, new XmppError(9));
    }

    @Override
    public void reconnectionSuccessful() {
        Logger.debug("XMPP asmack - reconnection successful");
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
