/*
 * Reacts to incoming presence packets that ask to subscribe to this account. Each such request
 * with a sender is logged and reported to the owning connection's listener set as
 * onSubscriptionRequest with the sender's address. Other presence types are ignored.
 */
package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.util.StringUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

class SubscriptionListener implements PacketListener {

    final AsmackConnection owner;

    SubscriptionListener(AsmackConnection owner) {
        this.owner = owner;
    }

    /**
     * This filter matches every Presence packet; the type check in processPacket() narrows it down to
     * subscribe.
     */
    public PacketFilter createPresenceFilter() {
        return new PacketTypeFilter(Presence.class);
    }

    @Override
    public void processPacket(Packet packet) {
        // The cast relies on the filter from createPresenceFilter, which lets through only
        // Presence packets.
        Presence presence = (Presence) packet;
        // Available, unavailable and other subscription types such as unsubscribe stop here
        // without any callback.
        if (presence.getType() == Presence.Type.subscribe) {
            String from = presence.getFrom();
            // A subscribe request with an empty sender is dropped silently, because there is no
            // address to answer.
            if (StringUtils.isEmpty(from) == false) {
                Logger
                        .debug(String
                                .format("XMPP asmack - subscription request arrived from: %s",
                                        from));
                owner.listeners.onSubscriptionRequest(
                        owner, from);
            }
        }
    }

}
