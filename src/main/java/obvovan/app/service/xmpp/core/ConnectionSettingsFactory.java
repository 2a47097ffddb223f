/*
 * Chooses connection settings by server name. When the class loads, a static map from domain to
 * provider is filled once with the Gmail and Facebook providers. createSettings looks the server
 * up in that map, logs when a predefined provider matches, and otherwise uses the plain default
 * provider.
 */
package obvovan.app.service.xmpp.core;

import com.voipswitch.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for ConnectionSettings
 */
public class ConnectionSettingsFactory
{
    private static final Map providers = new HashMap();
    private static final ConnectionProvider defaultProvider = new ConnectionProvider();

    static{
        registerProviders();
    }

    private static void registerProviders(){
        ConnectionProvider providers[] = new ConnectionProvider[]{
                new GmailProvider(), new FacebookProvider()};

        for(ConnectionProvider provider : providers){
            // The key is getDomain, so a server matches only if it equals "gmail.com" or
            // "facebook.com" exactly; a subdomain or a different case falls through to the
            // default.
            ConnectionSettingsFactory.providers.put(provider.getDomain(), provider);
        }
    }

    public ConnectionSettings createSettings(String userName, String server, int port, String service){
        // A null server looks up the null key, which neither registered provider uses, so it gets
        // the default provider.
        ConnectionProvider provider = (ConnectionProvider)providers.get(server);
        if(provider != null){
            Logger.info(String.format("XMPP - using predefined configuration for: %s", server));
        }
        else{
            provider = defaultProvider;
        }

        return provider.createSettings(userName, server, port, service);
    }
}
