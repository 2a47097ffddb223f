package obvovan.app.service.xmpp.core;

import com.voipswitch.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for ConnectionSettings
 */
public class ConnectionFactory2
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
            ConnectionFactory2.providers.put(provider.getDomain(), provider);
        }
    }

    public ConnectionSettings createConnection(String userName, String domain, int port, String pass){
        ConnectionProvider provider = (ConnectionProvider)providers.get(domain);
        if(provider != null){
            Logger.info(String.format("XMPP - using predefined configuration for: %s", domain));
        }
        else{
            provider = defaultProvider;
        }

        return provider.createConnection(userName, domain, port, pass);
    }
}
