/*
 * Provider registered under facebook.com in ConnectionSettingsFactory; it builds
 * FacebookConnection settings and passes the caller's user, server, port and service through
 * unchanged.
 */
package obvovan.app.service.xmpp.core;

public class FacebookProvider extends ConnectionProvider
{
    @Override
    public ConnectionSettings createSettings(String user, String server, int port, String service) {
        return new FacebookConnection(user, server, port, service);
    }

    @Override
    public String getDomain() {
        return "facebook.com";
    }
}
