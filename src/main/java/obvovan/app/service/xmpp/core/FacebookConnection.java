/*
 * Settings for servers matched as facebook.com: keeps the given values but always reports the
 * fixed Facebook chat host.
 */
package obvovan.app.service.xmpp.core;

class FacebookConnection extends ConnectionSettings
{
    public FacebookConnection(String user, String server, int port, String service) {
        super(user, server, port, service);
    }

    @Override
    public String getHost(){
        return "chat.facebook.com";
    }
}
