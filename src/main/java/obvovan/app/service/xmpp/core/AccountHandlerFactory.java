/*
 * Abstracts creating one AccountHandler for a given XmppAccount.
 */
package obvovan.app.service.xmpp.core;

import obvovan.app.service.xmpp.XmppAccount;

interface AccountHandlerFactory {
	AccountHandler createHandler(XmppAccount account);
}
