package obvovan.app.service.xmpp;

/**
 * Abstract vCard holding a JID and its avatar.
 */
public abstract class XmppVCard {
    public abstract String getAvatarHash();

    public abstract byte[] getAvatarData();

    public abstract String getJid();

    @Override
    public String toString()
    {
        // Prints only whether avatar data is present, never the bytes themselves.
        return String.format("vCard jid: %s avatarHash: %s avatarData: %b", getJid(), getAvatarHash(), getAvatarData() != null);
    }
}
