/*
 * Watches presence packets for a vCard-update extension and reports a contact's photo hash as
 * AvatarInfo through onPresenceChanged on the owner's listeners. Packets without the extension or
 * without a photo hash produce no event. Updates about the account's own user are skipped.
 */
package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.AvatarInfo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

class VCardUpdateListener implements PacketListener {

    final AsmackConnection owner;

    VCardUpdateListener(AsmackConnection owner) {
        this.owner = owner;
    }

    @Override
    public void processPacket(Packet packet) {
        // Non-presence packets are ignored, so this listener accepts any packet type without
        // failing.
        if (packet instanceof Presence) {

            final Presence presence = (Presence) packet;

            // Looks up the extension by element name and namespace. The result is null when the
            // presence carries no vCard update.
            PacketExtension extension = presence.getExtension(VCardUpdateExtension.ELEMENT,
                    VCardUpdateExtension.NAMESPACE);
            if (extension != null) {

                // The cast assumes the packet parser produced a VCardUpdateExtension for this
                // element and namespace.
                VCardUpdateExtension vCardUpdate =
                        (VCardUpdateExtension) extension;

                if (vCardUpdate != null) {

                    // The sender address is passed through StringUtils.parseBareAddress before it is compared with
                    // the account's own address and used as the avatar key.
                    final String key = StringUtils.parseBareAddress(presence.getFrom());

                    // ignore updates about the account's own user
                    if (!owner.getUserAddress().equals(key)) {
                        // The key is the bare address, so "a@b/phone" and "a@b/pc" both report
                        // under "a@b" and share one avatar entry.
                        String photoHash = vCardUpdate.getPhotoHash();
                        // A missing or empty hash produces no AvatarInfo, so listeners only hear
                        // about photos that can be identified.
                        if (photoHash != null && !photoHash.equals("")) {
                            final AvatarInfo info = new AvatarInfo(key,
                                    photoHash);

                            Logger.debug(String.format(
                                    "vCard:x:update ready!", info));

                            // inform listeners
                            owner.listeners.onPresenceChanged(owner, info);
                        }
                    }
                }

            }

        }

    }

}
