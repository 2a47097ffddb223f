package obvovan.app.service.xmpp.core;

public class ConnectionProvider
{
    public String getDomain(){
        return null;
    }

    public ConnectionSettings createConnection(String user, String server, int port, String pass){
        return new ConnectionSettings(user, server, port, pass);
    }
}
