/*
 * Translates between Smack Presence packets and the application's integer presence types, in both
 * directions. An incoming presence counts as offline unless its type is available, and then its
 * mode picks the value; outgoing values become an available presence with a mode, or an
 * unavailable one for offline.
 */
package obvovan.app.service.xmpp.connection.asmack;

import obvovan.app.service.xmpp.AccountPresence;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Maps Smack presences to the application's presence values and back: 2 available, 3 free for
 * chat, 4 away, 5 busy, 6 extended away, 7 offline.
 */
class PresenceMapper {

    static int toPresenceType(Presence presence) {
        // Unavailable, subscription and error presences all map to 7 alike.
        if (presence.getType() != Presence.Type.available) {
            return 7;
        }
        Presence.Mode mode = presence.getMode();
        // An available presence with no mode means plain available.
        if (mode == null) {
            return 2;
        }
        switch (mode) {
            case chat:
                return 3;
            case away:
                return 4;
            case dnd:
                return 5;
            case xa:
                return 6;
            default:
                return 2;
        }
    }

    /**
     * The presence of the sender's bare address.
     */
    static AccountPresence toAccountPresence(Presence presence) {
        return new AccountPresence(StringUtils.parseBareAddress(presence.getFrom()),
                toPresenceType(presence), presence.getStatus());
    }

    static Presence toPresence(int presenceType, String statusText) {
        Presence presence;
        switch (presenceType) {
            case 3:
                // Every available presence is sent with priority 0.
                presence = new Presence(Presence.Type.available, statusText, 0, Presence.Mode.chat);
                break;
            case 4:
                presence = new Presence(Presence.Type.available, statusText, 0, Presence.Mode.away);
                break;
            case 5:
                presence = new Presence(Presence.Type.available, statusText, 0, Presence.Mode.dnd);
                break;
            case 6:
                presence = new Presence(Presence.Type.available, statusText, 0, Presence.Mode.xa);
                break;
            case 7:
                presence = new Presence(Presence.Type.unavailable);
                presence.setStatus(statusText);
                break;
            // Any other value, including 2, 0 or an unknown number, sends plain available, which
            // toPresenceType turns back into 2.
            default:
                presence = new Presence(Presence.Type.available, statusText, 0, Presence.Mode.available);
                break;
        }
        return presence;
    }
}
