package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.util.StringUtils;

/**
 * Turns incoming message packets into XmppMessage events for the owning connection's listeners.
 */
class ChatMessageListener implements d.b.a.m {

    final AsmackConnection owner;

    ChatMessageListener(AsmackConnection owner) {
        this.owner = owner;
    }

    /**
     * Matches packets of type chat or of type normal; other message types fall outside this
     * filter.
     */
    public d.b.a.b.d_2 createMessageFilter() {
        return new d.b.a.b.b_2(new d.b.a.b.a_2(d.b.a.c.j.chat), new d.b.a.b.a_2(d.b.a.c.j.normal));
    }

    @Override
    public void a(d.b.a.c.k packet) {
        d.b.a.c.f chatMsg = (d.b.a.c.f) packet;

        Logger.debug(describeMessage(chatMsg));

        final String body = chatMsg.c();
        final String from = chatMsg.j();
        // Messages with an empty sender or an empty body are logged but never forwarded.
        if ((StringUtils.isEmpty(from) == false)
                && (StringUtils.isEmpty(body) == false)) {

            XmppMessage msg = new XmppMessage(from, body);
            owner.listeners.onMessageReceived(owner, msg);
        }
    }

    private String describeMessage(d.b.a.c.f message) {
        return String.format(
                "XMPP asmack - message packet received type: %s sender: %s body: %s",
                message.a(), message.j(), message.c());
    }
}
