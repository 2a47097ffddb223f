package obvovan.app.service.xmpp;

/**
 * The avatar a contact announces: its bare jid and the photo hash.
 */
public class AvatarInfo {

    private final String jid;
    private final String hash;

    /**
     * Both fields are final, so an instance never changes after construction.
     */
    public AvatarInfo(String jid, String hash) {
        this.jid = jid;
        this.hash = hash;
    }

    public String getJid() {
        return jid;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public String toString() {
        return String.format("AvatarInfo jid: %s hash: %s", jid, hash);
    }
}
