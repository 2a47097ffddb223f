/*
 * Gmail settings that always report the fixed Google Talk host and fill in defaults: a user
 * without "@" gets the gmail.com domain, and an empty server becomes gmail.com.
 */
package obvovan.app.service.xmpp.core;

import obvovan.app.util.StringUtils;

class GmailConnection extends ConnectionSettings
{
    public GmailConnection(String user, String server, int port, String service) {
        super(user, server, port, service);
    }

    @Override
    public String getUser() {
        String user = super.getUser();
        if (user.indexOf("@") < 0) {
            return user + "@gmail.com";
        }

        return user;
    }

    @Override
    public String getHost(){
        return "talk.google.com";
    }

    @Override
    public String getServer() {
        String server = super.getServer();
        if (StringUtils.isEmpty(server)) {
            return "gmail.com";
        }

        return server;
    }
}
