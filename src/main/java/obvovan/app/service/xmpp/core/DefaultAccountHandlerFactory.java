/*
 * Builds one AccountHandler per account. Each handler gets its own new XmppConnection and its own
 * BroadcasterHolder preset to the broadcaster passed in at construction. Facebook-protocol
 * accounts get FacebookAccountHandler, and every other protocol gets the base AccountHandler.
 */
package obvovan.app.service.xmpp.core;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.connection.XmppConnection;
import obvovan.app.service.xmpp.facebook.FacebookAccountHandler;

class DefaultAccountHandlerFactory implements AccountHandlerFactory {
	
	private XmppEventBroadcaster broadcaster;
	
	public DefaultAccountHandlerFactory(XmppEventBroadcaster broadcaster) {
		this.broadcaster = broadcaster;
	}

	@Override
	public AccountHandler createHandler(XmppAccount account) {
		// Each handler gets a separate holder, so replacing one handler's broadcaster leaves the
		// others unchanged.
		BroadcasterHolder holder = new BroadcasterHolder();
		holder.setBroadcaster(broadcaster);
		XmppConnection connection = new XmppConnection();
		AccountHandler handler;
		
		switch (account.getProtocol()) {
			case FACEBOOK :				
				handler = new FacebookAccountHandler(account,
					connection, holder);
				break;

			default :
				handler = new AccountHandler(account, 
						connection, holder);
				break;
		}
		return handler;
	}

}
