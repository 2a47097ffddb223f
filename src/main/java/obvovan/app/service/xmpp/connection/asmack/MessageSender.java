/*
 * Passes avatar events to the messenger with the connection as their source.
 */
package obvovan.app.service.xmpp.connection.asmack;

import obvovan.app.service.xmpp.AvatarInfo;
import obvovan.app.service.xmpp.connection.ConnectionListenerSet;
import obvovan.app.service.xmpp.connection.XmppClient;

/**
 * Passes avatar events to the messenger with the connection as their source.
 */
public class MessageSender {

    private ConnectionListenerSet messenger;
    private XmppClient connection;

    public MessageSender(ConnectionListenerSet messenger, XmppClient connection) {
        this.messenger = messenger;
        this.connection = connection;
    }

    /**
     * Avatar metadata goes out through onPresenceChanged, not onAvatarChanged. Only sendAvatarData
     * carries the image bytes.
     */
    public void sendAvatar(AvatarInfo info) {
        messenger.onPresenceChanged(connection, info);
    }

    public void sendAvatarData(AvatarInfo info, byte[] bytes) {
        messenger.onAvatarChanged(connection, info, bytes);
    }

}
