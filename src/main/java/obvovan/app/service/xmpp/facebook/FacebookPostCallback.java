/*
 * Reports a successful status post by calling onPresenceSent with the presence type and text taken
 * from the FacebookPresence command.
 */
package obvovan.app.service.xmpp.facebook;

import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

class FacebookPostCallback extends FacebookRequestListener {

    final FacebookPresence presence;
    final XmppEventBroadcaster callback;

    FacebookPostCallback(FacebookPresence presence, XmppEventBroadcaster callback) {
        super(presence);

        this.presence = presence;
        this.callback = callback;
    }

    @Override
    public void onComplete(String response, Object state) {
        // Only success reaches the broadcaster. Errors go to the base class handlers, which just
        // log them.
        callback.onPresenceSent(presence.getAccount(), presence.presenceType, presence.statusText);
    }

}
