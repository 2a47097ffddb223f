/*
 * Default provider that matches no domain and builds plain ConnectionSettings from the values it
 * is given.
 */
package obvovan.app.service.xmpp.core;

public class ConnectionProvider
{
    public String getDomain(){
        return null;
    }

    public ConnectionSettings createSettings(String user, String server, int port, String service){
        return new ConnectionSettings(user, server, port, service);
    }
}
