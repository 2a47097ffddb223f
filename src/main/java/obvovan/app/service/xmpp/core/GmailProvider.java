/*
 * Provider registered under gmail.com in ConnectionSettingsFactory; it builds GmailConnection
 * settings, which fill in Gmail defaults for the user and server.
 */
package obvovan.app.service.xmpp.core;

public class GmailProvider extends ConnectionProvider
{
    @Override
    public ConnectionSettings createSettings(String user, String server, int port, String service) {
        return new GmailConnection(user, server, port, service);
    }

    @Override
    public String getDomain() {
        return "gmail.com";
    }
}
