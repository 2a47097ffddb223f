package obvovan.app.service.xmpp.core;

public class GmailProvider extends ConnectionProvider
{
    @Override
    public ConnectionSettings createConnection(String user, String server, int port, String pass) {
        return new GmailConnection(user, server, port, pass);
    }

    @Override
    public String getDomain() {
        return "gmail.com";
    }
}
