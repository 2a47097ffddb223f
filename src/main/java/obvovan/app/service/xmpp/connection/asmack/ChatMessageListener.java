/*
 * Turns incoming Smack message packets into XmppMessage objects and hands them to the owning
 * connection's listener set. The filter from createMessageFilter decides which packets arrive
 * here, and processPacket forwards only those that have both a sender and a body.
 */
package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.util.StringUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class ChatMessageListener implements PacketListener {

    final AsmackConnection owner;

    ChatMessageListener(AsmackConnection owner) {
        this.owner = owner;
    }

    public PacketFilter createMessageFilter() {
        // Only chat and normal message types pass this filter. Other message types never reach
        // processPacket.
        return new OrFilter(new MessageTypeFilter(Message.Type.chat), new MessageTypeFilter(Message.Type.normal));
    }

    @Override
    public void processPacket(Packet packet) {
        // The cast assumes every packet is a Message, as it is for packets passed by the filter
        // above.
        Message chatMsg = (Message) packet;

        Logger.debug(describeMessage(chatMsg));

        final String body = chatMsg.getBody();
        final String from = chatMsg.getFrom();
        // Packets with an empty sender or an empty body are logged but not forwarded, so listeners
        // never see a message without text.
        if ((StringUtils.isEmpty(from) == false)
                && (StringUtils.isEmpty(body) == false)) {

            XmppMessage msg = new XmppMessage(from, body);
            owner.listeners.onMessageReceived(owner, msg);
        }
    }

    private String describeMessage(Message message) {
        return String.format(
                "XMPP asmack - message packet received type: %s sender: %s body: %s",
                message.getType(), message.getFrom(), message.getBody());
    }
}
