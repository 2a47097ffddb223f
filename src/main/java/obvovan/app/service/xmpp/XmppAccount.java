/*
 * Stores one account's server settings, credentials, own presence, profile and access token as a
 * mutable bean whose fields mirror the Accounts table columns. create() gives a new account its
 * protocol defaults, and every other value arrives through plain setters.
 */
package obvovan.app.service.xmpp;

/**
 * A stored XMPP account. Several names read and write the same value: user name, login, jid and
 * user id; host and server; service and domain; presence, presence mode and state; status text,
 * status message and presence text; nickname, name and title.
 * Accounts are equal when their ids are equal, so an account keeps its place in the manager's
 * maps while its credentials or presence change.
 */
public class XmppAccount {

    /**
     * Defaults to 0 and create() leaves it there; equals() and hashCode() read only this field, so
     * two accounts that both still have id 0 are equal.
     */
    private long id;
    private AccountProtocol protocol;
    /**
     * User name and password start as empty strings, so their getters return an empty string
     * rather than null until a setter runs.
     */
    private String userName = "";
    private String password = "";
    private String host;
    private int port;
    private String service;
    private boolean ssl;
    /**
     * Holds a value on the AccountPresence scale, from 2 available to 7 offline.
     */
    private int presence;
    private String statusText;
    private String nickname;
    private byte[] avatar;
    private String accessToken;
    private long accessExpires;

    /**
     * A new, not yet stored account of the protocol, available, with the protocol's server.
     */
    public static XmppAccount create(AccountProtocol protocol) {
        XmppAccount account = new XmppAccount();
        account.protocol = protocol;
        // 5222 is the standard XMPP client port; ssl keeps its default of false.
        account.port = 5222;
        // 2 is available on the AccountPresence scale.
        account.presence = 2;
        // Only GOOGLE and FACEBOOK get a host; CUSTOM and PREDEFINED leave host and service null
        // for the caller to set.
        switch (protocol) {
            case GOOGLE:
                account.host = "gmail.com";
                break;
            case FACEBOOK:
                account.host = "facebook.com";
                // Facebook alone sets a service, and it differs from its host.
                account.service = "chat.facebook.com";
                break;
            default:
                break;
        }
        return account;
    }

    public long getId() {
        return id;
    }

    public long getAccountId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AccountProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(AccountProtocol protocol) {
        this.protocol = protocol;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return userName;
    }

    public String getLogin() {
        return userName;
    }

    public String getJid() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setJid(String jid) {
        this.userName = jid;
    }

    public void setUserId(String userId) {
        this.userName = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public String getServer() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getService() {
        return service;
    }

    public String getDomain() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    /**
     * Stream compression is never turned on for an account.
     */
    public boolean isCompressionEnabled() {
        return false;
    }

    public int getPresence() {
        return presence;
    }

    public int getPresenceMode() {
        return presence;
    }

    public int getState() {
        return presence;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public void setState(int state) {
        this.presence = state;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getStatusMessage() {
        return statusText;
    }

    public String getPresenceText() {
        return statusText;
    }

    public void setPresenceText(String statusText) {
        this.statusText = statusText;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return nickname;
    }

    public String getLabel() {
        // Only a null nickname falls back to the user name; an empty nickname is returned as it
        // is, so the label can come out blank.
        return nickname == null ? userName : nickname;
    }

    public void setName(String name) {
        this.nickname = name;
    }

    public byte[] getAvatar() {
        return avatar;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XmppAccount && ((XmppAccount) o).id == id;
    }

    @Override
    public int hashCode() {
        // XORs the id's high and low 32-bit halves, the same result as Long.hashCode(id); for id 5
        // that gives 5, and equal ids always give equal hashes.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // The string leaves out password, access token, avatar and nickname.
        return String.format("XmppAccount id: %d protocol: %s user: %s host: %s:%d service: %s presence: %d",
                id, protocol, userName, host, port, service, presence);
    }
}
