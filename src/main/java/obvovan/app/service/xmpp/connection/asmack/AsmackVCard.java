package obvovan.app.service.xmpp.connection.asmack;

import obvovan.app.service.xmpp.XmppVCard;

import org.jivesoftware.smackx.packet.VCard;

/**
 * The vCard of a jid as loaded by Smack; the avatar hash is the SHA-1 of the photo.
 */
class AsmackVCard extends XmppVCard {

    /**
     * The jid that was asked for, not an address taken from the vCard.
     */
    private final String jid;
    private final VCard vCard;

    AsmackVCard(String jid, VCard vCard) {
        this.jid = jid;
        this.vCard = vCard;
    }

    @Override
    public String getAvatarHash() {
        // Read from the Smack VCard on every call; nothing is cached here.
        return vCard.getAvatarHash();
    }

    @Override
    public byte[] getAvatarData() {
        return vCard.getAvatar();
    }

    @Override
    public String getJid() {
        return jid;
    }
}
