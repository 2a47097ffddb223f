package obvovan.app.service.xmpp.core;

import obvovan.app.util.StringUtils;

/**
 * Where and as whom an account logs in. Providers return a subclass that supplies a server's own values.
 */
public class ConnectionSettings
{
    private final String user;
    private final String server;
    private final int port;
    private final String service;

    public ConnectionSettings(String user, String server, int port, String service) {
        this.user = user;
        this.server = server;
        this.port = port;
        this.service = service;
    }

    public String getUser() {
        return user;
    }

    public String getUsername() {
        // Delegates, so a subclass that overrides getUser changes this too.
        return getUser();
    }

    public String getServer() {
        return server;
    }

    public String getHost() {
        // Delegates, so a subclass that overrides getServer changes this too.
        return getServer();
    }

    public int getPort() {
        return port;
    }

    /**
     * The XMPP domain; the server when none is given.
     */
    public String getService() {
        // A null or empty service falls back to the server, e.g. service "" and server "s" give
        // "s".
        return StringUtils.isEmpty(service) ? getServer() : service;
    }
}
