package obvovan.app.service.xmpp.core;

public class FacebookProvider extends ConnectionProvider
{
    @Override
    public ConnectionSettings createConnection(String user, String server, int port, String pass) {
        return new FacebookConnection(user, server, port, pass);
    }

    @Override
    public String getDomain() {
        return "facebook.com";
    }
}
