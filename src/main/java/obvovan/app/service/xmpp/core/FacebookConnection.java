package obvovan.app.service.xmpp.core;

class FacebookConnection extends ConnectionSettings
{
    public FacebookConnection(String user, String server, int port, String pass) {
        super(user, server, port, pass);
    }

    @Override
    public String getHost(){
        return "chat.facebook.com";
    }
}
